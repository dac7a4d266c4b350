package expo.modules.car;

public final class R {

    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int waydit_car_call = 0x7f080388;

        public static int waydit_car_cant_visit = 0x7f080389;

        public static int waydit_car_end = 0x7f08038a;
    }

    public static final class string {
        private string() {}

        public static int waydit_car_all_done = 0x7f1202b7;

        public static int waydit_car_another_day = 0x7f1202b8;

        public static int waydit_car_arrived = 0x7f1202b9;

        public static int waydit_car_done = 0x7f1202ba;

        public static int waydit_car_here_now = 0x7f1202bb;

        public static int waydit_car_label = 0x7f1202bc;

        public static int waydit_car_no_maps = 0x7f1202bd;

        public static int waydit_car_no_stops = 0x7f1202be;

        public static int waydit_car_not_done = 0x7f1202bf;

        public static int waydit_car_not_home = 0x7f1202c0;

        public static int waydit_car_not_loaded = 0x7f1202c1;

        public static int waydit_car_not_sent = 0x7f1202c2;

        public static int waydit_car_on_my_way = 0x7f1202c3;

        public static int waydit_car_on_phone = 0x7f1202c4;

        public static int waydit_car_sent = 0x7f1202c5;

        public static int waydit_car_start_visit = 0x7f1202c6;

        public static int waydit_car_starting = 0x7f1202c7;

        public static int waydit_car_today = 0x7f1202c8;
    }

    public static final class xml {
        private xml() {}

        public static int waydit_automotive_app_desc = 0x7f15000c;
    }
}
