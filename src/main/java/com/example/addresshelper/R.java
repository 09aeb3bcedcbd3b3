package com.example.addresshelper;

public final class R {
    private R() {}

    public static final class color {
        public static int accent = 2131099673;
        public static int background = 2131099678;
        public static int black = 2131099683;
        public static int blue = 2131099684;
        public static int colorTextPrimary = 2131099721;
        public static int green_100 = 2131099786;
        public static int green_200 = 2131099787;
        public static int on_primary = 2131100464;
        public static int on_surface = 2131100465;
        public static int primary = 2131100466;
        public static int primary_variant = 2131100475;
        public static int purple_100 = 2131100476;
        public static int purple_200 = 2131100477;
        public static int purple_500 = 2131100478;
        public static int purple_700 = 2131100479;
        public static int success_green = 2131100487;
        public static int surface = 2131100488;
        public static int teal_100 = 2131100495;
        public static int teal_200 = 2131100496;
        public static int teal_700 = 2131100497;
        public static int text_secondary = 2131100498;
        public static int white = 2131100501;

        private color() {}
    }

    public static final class drawable {
        public static int address_bar_background_dark = 2131230840;
        public static int bg_dialog_round = 2131230843;
        public static int bottom_bar_background = 2131230844;
        public static int gradient_bg = 2131231017;
        public static int horizontal_progress = 2131231018;
        public static int ic_awxx = 2131231022;
        public static int ic_awzz = 2131231023;
        public static int ic_back = 2131231024;
        public static int ic_back_white = 2131231025;
        public static int ic_baidu = 2131231026;
        public static int ic_baohuo = 2131231027;
        public static int ic_bilibili = 2131231028;
        public static int ic_cast = 2131231035;
        public static int ic_close = 2131231039;
        public static int ic_day_night = 2131231040;
        public static int ic_feng = 2131231043;
        public static int ic_home = 2131231076;
        public static int ic_info = 2131231077;
        public static int ic_iqiyi = 2131231078;
        public static int ic_launcher_background = 2131231080;
        public static int ic_launcher_foreground = 2131231081;
        public static int ic_link_24 = 2131231082;
        public static int ic_lock = 2131231083;
        public static int ic_more = 2131231093;
        public static int ic_movie_filter_24 = 2131231094;
        public static int ic_new = 2131231230;
        public static int ic_refresh = 2131231231;
        public static int ic_sohu = 2131231233;
        public static int ic_start = 2131231234;
        public static int ic_tianqi = 2131231235;
        public static int ic_toutiao = 2131231236;
        public static int ic_tx = 2131231237;
        public static int ic_video = 2131231239;
        public static int ic_wangyi = 2131231248;
        public static int ic_zhihu = 2131231249;
        public static int item_navigation_card = 2131231251;
        public static int progress_safari = 2131231431;
        public static int ripple_circle = 2131231473;

        private drawable() {}
    }

    public static final class id {
        public static int address_bar_container = 2131361874;
        public static int bottom_navigation = 2131361909;
        public static int btn_back = 2131361915;
        public static int btn_cancel = 2131361916;
        public static int btn_get = 2131361917;
        public static int btn_home = 2131361918;
        public static int btn_menu = 2131361919;
        public static int btn_refresh = 2131361920;
        public static int card_link = 2131361932;
        public static int ivCast = 2131362143;
        public static int ivUpdateFlag = 2131362144;
        public static int iv_icon = 2131362145;
        public static int lock_icon = 2131362167;
        public static int menu_clear_cache = 2131362197;
        public static int menu_exit = 2131362198;
        public static int menu_night_mode = 2131362199;
        public static int menu_no_ad = 2131362200;
        public static int progress = 2131362352;
        public static int progressBar = 2131362353;
        public static int progressBarLin = 2131362354;
        public static int progress_bar = 2131362355;
        public static int recycler_navigation = 2131362361;
        public static int subtitle = 2131362439;
        public static int switch_night_mode = 2131362444;
        public static int title = 2131362481;
        public static int tvPercentage = 2131362504;
        public static int tvProgress = 2131362505;
        public static int tvVerstion = 2131362506;
        public static int tv_cache_size = 2131362507;
        public static int tv_title = 2131362510;
        public static int tv_ver_name = 2131362511;
        public static int url_text = 2131362516;
        public static int verStion = 2131362518;
        public static int videoPlayer = 2131362520;
        public static int webview = 2131362532;

        private id() {}
    }

    public static final class layout {
        public static int activity_gsy_video_player = 2131558428;
        public static int activity_main = 2131558429;
        public static int activity_webview = 2131558430;
        public static int bottom_sheet_menu = 2131558431;
        public static int item_navigation_card = 2131558466;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131820572;
        public static int button_feedback = 2131820580;
        public static int button_get = 2131820581;
        public static int error = 2131820657;
        public static int loading = 2131820738;
        public static int no_browser = 2131820880;
        public static int success = 2131820895;
        public static int title = 2131820899;

        private string() {}
    }

    public static final class style {
        public static int Theme_AddressHelper = 2131886659;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;

        private xml() {}
    }
}
