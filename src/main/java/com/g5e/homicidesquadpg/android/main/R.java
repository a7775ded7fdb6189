package com.g5e.homicidesquadpg.android.main;

public final class R {

    public static final class drawable {
        public static int adaptive_background = 2114060288;
        public static int adaptive_foreground = 2114060289;
        public static int icon = 2114060293;
        public static int icon_notification = 2114060294;
        public static int logo = 2114060295;
        public static int pw_notification = 2114060296;
        public static int round_icon = 2114060297;

        private drawable() {
        }
    }

    public static final class id {
        public static int popup_edittext = 2114125824;
        public static int popup_header = 2114125825;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2114191360;
        public static int popup = 2114191361;

        private layout() {
        }
    }

    public static final class string {
        public static int admob_appid = 2114322432;
        public static int app_name = 2114322433;
        public static int default_web_client_id = 2114322434;
        public static int firebase_database_url = 2114322435;
        public static int gcm_defaultSenderId = 2114322436;
        public static int google_api_key = 2114322437;
        public static int google_app_id = 2114322438;
        public static int google_crash_reporting_api_key = 2114322439;
        public static int google_play_games_appid = 2114322440;
        public static int google_storage_bucket = 2114322441;
        public static int menu_settings = 2114322444;
        public static int popup_button = 2114322445;
        public static int popup_header = 2114322446;
        public static int popup_hint = 2114322447;
        public static int project_id = 2114322448;
        public static int title_activity_main = 2114322449;

        private string() {
        }
    }

    public static final class xml {
        public static int gma_ad_services_config = 2114387969;
        public static int locale_config = 2114387970;
        public static int network_security_config = 2114387971;

        private xml() {
        }
    }

    private R() {
    }
}
