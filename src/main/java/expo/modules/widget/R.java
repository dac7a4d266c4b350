package expo.modules.widget;

public final class R {

    private R() {}

    public static final class color {
        private color() {}

        public static int waydit_widget_ink = 0x7f060467;

        public static int waydit_widget_soft = 0x7f060468;

        public static int waydit_widget_surface = 0x7f060469;
    }

    public static final class drawable {
        private drawable() {}

        public static int waydit_widget_bg = 0x7f08038b;

        public static int waydit_widget_lockup = 0x7f08038c;
    }

    public static final class id {
        private id() {}

        public static int waydit_widget_drive = 0x7f0903c4;

        public static int waydit_widget_label = 0x7f0903c5;

        public static int waydit_widget_name = 0x7f0903c6;

        public static int waydit_widget_root = 0x7f0903c7;

        public static int waydit_widget_time = 0x7f0903c8;
    }

    public static final class layout {
        private layout() {}

        public static int waydit_widget_next = 0x7f0c00b7;
    }

    public static final class string {
        private string() {}

        public static int waydit_widget_brand = 0x7f1202c9;

        public static int waydit_widget_next_description = 0x7f1202ca;

        public static int waydit_widget_next_label = 0x7f1202cb;

        public static int waydit_widget_open = 0x7f1202cc;
    }

    public static final class xml {
        private xml() {}

        public static int waydit_widget_next_info = 0x7f15000d;
    }
}
