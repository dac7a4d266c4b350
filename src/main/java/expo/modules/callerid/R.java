package expo.modules.callerid;

public final class R {

    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int wcid_archive_outline = 0x7f08038f;

        public static int wcid_bandage_outline = 0x7f080390;

        public static int wcid_barbell_outline = 0x7f080391;

        public static int wcid_basket_outline = 0x7f080392;

        public static int wcid_bicycle_outline = 0x7f080393;

        public static int wcid_body_outline = 0x7f080394;

        public static int wcid_briefcase_outline = 0x7f080395;

        public static int wcid_brush_outline = 0x7f080396;

        public static int wcid_bug_outline = 0x7f080397;

        public static int wcid_build_outline = 0x7f080398;

        public static int wcid_camera_outline = 0x7f080399;

        public static int wcid_car_outline = 0x7f08039a;

        public static int wcid_car_sport_outline = 0x7f08039b;

        public static int wcid_chatbubbles_outline = 0x7f08039c;

        public static int wcid_clipboard_outline = 0x7f08039d;

        public static int wcid_color_palette_outline = 0x7f08039e;

        public static int wcid_construct_outline = 0x7f08039f;

        public static int wcid_cube_outline = 0x7f0803a0;

        public static int wcid_cut_outline = 0x7f0803a1;

        public static int wcid_disc_outline = 0x7f0803a2;

        public static int wcid_ellipsis_horizontal_circle_outline = 0x7f0803a3;

        public static int wcid_fitness_outline = 0x7f0803a4;

        public static int wcid_flash_outline = 0x7f0803a5;

        public static int wcid_flask_outline = 0x7f0803a6;

        public static int wcid_flower_outline = 0x7f0803a7;

        public static int wcid_grid_outline = 0x7f0803a8;

        public static int wcid_hammer_outline = 0x7f0803a9;

        public static int wcid_hand_left_outline = 0x7f0803aa;

        public static int wcid_hand_right_outline = 0x7f0803ab;

        public static int wcid_heart_circle_outline = 0x7f0803ac;

        public static int wcid_heart_outline = 0x7f0803ad;

        public static int wcid_home_outline = 0x7f0803ae;

        public static int wcid_key_outline = 0x7f0803af;

        public static int wcid_laptop_outline = 0x7f0803b0;

        public static int wcid_layers_outline = 0x7f0803b1;

        public static int wcid_leaf_outline = 0x7f0803b2;

        public static int wcid_medical_outline = 0x7f0803b3;

        public static int wcid_medkit_outline = 0x7f0803b4;

        public static int wcid_musical_notes_outline = 0x7f0803b5;

        public static int wcid_paw_outline = 0x7f0803b6;

        public static int wcid_pulse_outline = 0x7f0803b7;

        public static int wcid_rainy_outline = 0x7f0803b8;

        public static int wcid_restaurant_outline = 0x7f0803b9;

        public static int wcid_school_outline = 0x7f0803ba;

        public static int wcid_settings_outline = 0x7f0803bb;

        public static int wcid_snow_outline = 0x7f0803bc;

        public static int wcid_sparkles_outline = 0x7f0803bd;

        public static int wcid_star_outline = 0x7f0803be;

        public static int wcid_storefront_outline = 0x7f0803bf;

        public static int wcid_sunny_outline = 0x7f0803c0;

        public static int wcid_thermometer_outline = 0x7f0803c1;

        public static int wcid_trash_outline = 0x7f0803c2;

        public static int wcid_triangle_outline = 0x7f0803c3;

        public static int wcid_walk_outline = 0x7f0803c4;

        public static int wcid_water_outline = 0x7f0803c5;
    }

    public static final class raw {
        private raw() {}

        public static int wcid_keep = 0x7f11006d;
    }
}
