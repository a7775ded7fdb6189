package com.g5e.homicidesquadpg.android;

public final class R {
	private R() {}

	public static final class drawable {
		private drawable() {}
		public static int icon=0x7f0801e5;
		public static int pw_notification=0x7f0802fd;
		public static int icon_notification=0x7f0801e6;
		public static int adaptive_background=0x7f080059;
		public static int adaptive_foreground=0x7f08005a;
		public static int logo=0x7f0801f3;
		public static int round_icon=0x7f0802fe;
	}

	public static final class raw {
		private raw() {}
		public static int sound_notification=0x7f10000b;
	}

	public static final class string {
		private string() {}
		public static int admob_appid=0x7f11001c;
		public static int default_web_client_id=0x7f1100bf;
		public static int firebase_database_url=0x7f110110;
		public static int gcm_defaultSenderId=0x7f110111;
		public static int google_api_key=0x7f110112;
		public static int google_app_id=0x7f110113;
		public static int google_crash_reporting_api_key=0x7f110114;
		public static int google_storage_bucket=0x7f110116;
		public static int google_play_games_appid = 0x7f110115;
		public static int instant_app_name=0x7f110124;
		public static int project_id=0x7f110191;
		public static int com_google_firebase_crashlytics_mapping_file_id=0x7f110069;
		public static int app_name		= 0x7f11001e;
	}

	public static final class style {
		private style() {}
		public static int FB_FullscreenTheme=0x7f1200dc;
	}

	public static final class xml {
		private xml() {}
		public static int config=0x7f140001;
		public static int locale_config=0x7f140005;
		public static int network_security_config=0x7f140006;
	}
}
