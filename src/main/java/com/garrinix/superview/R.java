package com.garrinix.superview;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher = 2131230846;
        public static int super_view_icon = 2131230860;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131623941;
    }

    public static final class xml {
        private xml() {}

        public static int network_security_config = 2131755008;
    }
}
