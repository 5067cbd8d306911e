package online.renmenix.app;

public final class R {
    private R() {}

    public static final class id {
        public static int fullscreenContainer = 0x7f0800c7;
        public static int webView = 0x7f0801ec;
        public static int progressBar = 0x7f080165;
        public static int layoutLoading = 0x7f0800ea;
        public static int layoutNoInternet = 0x7f0800eb;
        public static int btnRetry = 0x7f080062;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        public static int activity_splash = 0x7f0b001d;

        private layout() {}
    }

    public static final class string {
        public static int app_name = 0x7f0f001c;
        public static int no_internet_title = 0x7f0f009d;
        public static int no_internet_body = 0x7f0f009c;
        public static int retry = 0x7f0f00a3;
        public static int loading = 0x7f0f0037;
        public static int tagline = 0x7f0f00ab;

        private string() {}
    }

    public static final class color {
        public static int bg_dark = 2131034148;
        public static int bg_card = 2131034147;
        public static int splash_bg = 2131034878;
        public static int accent_red_dark = 2131034140;
        public static int accent_red = 2131034139;
        public static int white = 2131034889;
        public static int text_muted = 2131034886;
        public static int status_bar = 2131034879;

        private color() {}
    }

    public static final class style {
        public static int Theme_RenmeNix = 0x7f100221;
        public static int Theme_RenmeNix_Fullscreen = 0x7f100222;
        public static int Theme_RenmeNix_Splash = 0x7f100223;

        private style() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;

        private mipmap() {}
    }

    public static final class xml {
        public static int file_paths = 0x7f120002;
        public static int network_security_config = 0x7f120003;
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;

        private xml() {}
    }
}
