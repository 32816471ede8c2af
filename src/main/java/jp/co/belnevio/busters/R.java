package jp.co.belnevio.busters;

/** 自動生成のﾌｧｲﾙ */
public final class R {
    public static final class anim {
        public static final int slide_in_from_bottom = 0x7f040000;
        public static final int slide_in_from_top = 0x7f040001;
        public static final int slide_out_to_bottom = 0x7f040002;
        public static final int slide_out_to_top = 0x7f040003;
    }
    public static final class attr {
        public static final int ptrAdapterViewBackground = 0x7f010010;
        public static final int ptrAnimationStyle = 0x7f01000c;
        public static final int ptrDrawable = 0x7f010006;
        public static final int ptrDrawableBottom = 0x7f010012;
        public static final int ptrDrawableEnd = 0x7f010008;
        public static final int ptrDrawableStart = 0x7f010007;
        public static final int ptrDrawableTop = 0x7f010011;
        public static final int ptrHeaderBackground = 0x7f010001;
        public static final int ptrHeaderSubTextColor = 0x7f010003;
        public static final int ptrHeaderTextAppearance = 0x7f01000a;
        public static final int ptrHeaderTextColor = 0x7f010002;
        public static final int ptrListViewExtrasEnabled = 0x7f01000e;
        public static final int ptrMode = 0x7f010004;
        public static final int ptrOverScroll = 0x7f010009;
        public static final int ptrRefreshableViewBackground = 0x7f010000;
        public static final int ptrRotateDrawableWhilePulling = 0x7f01000f;
        public static final int ptrScrollingWhileRefreshingEnabled = 0x7f01000d;
        public static final int ptrShowIndicator = 0x7f010005;
        public static final int ptrSubHeaderTextAppearance = 0x7f01000b;
    }
    public static final class bool {
        public static final int ga_autoActivityTracking = 0x7f060000;
        public static final int ga_debug = 0x7f060002;
        public static final int ga_reportUncaughtExceptions = 0x7f060001;
    }
    public static final class color {
        public static final int green = 0x7f090001;
        public static final int lightgray = 0x7f090002;
        public static final int list_item = 0x7f090003;
        public static final int white = 0x7f090000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f0a0006;
        public static final int activity_vertical_margin = 0x7f0a0007;
        public static final int header_footer_internal_padding = 0x7f0a0005;
        public static final int header_footer_left_right_padding = 0x7f0a0003;
        public static final int header_footer_top_bottom_padding = 0x7f0a0004;
        public static final int indicator_corner_radius = 0x7f0a0001;
        public static final int indicator_internal_padding = 0x7f0a0002;
        public static final int indicator_right_padding = 0x7f0a0000;
    }
    public static final class drawable {
        public static final int ad_dummy=2130837504;
        public static final int arrow_down=2130837505;
        public static final int arrow_up=2130837506;
        public static final int back=2130837507;
        public static final int back_set=2130837508;
        public static final int btn_back=2130837509;
        public static final int btn_back_sel=2130837510;
        public static final int btn_back_set=2130837511;
        public static final int btn_capture=2130837512;
        public static final int btn_capture_sel=2130837513;
        public static final int btn_capture_set=2130837514;
        public static final int btn_close=2130837515;
        public static final int btn_close_set=2130837516;
        public static final int btn_download_retry=2130837517;
        public static final int btn_download_retry_set=2130837518;
        public static final int btn_set_toolbar_back=2130837519;
        public static final int btn_set_toolbar_forward=2130837520;
        public static final int btn_set_toolbar_reload=2130837521;
        public static final int btn_set_toolbar_stop=2130837522;
        public static final int btn_setting=2130837523;
        public static final int btn_toolbar_back=2130837524;
        public static final int btn_toolbar_back_disable=2130837525;
        public static final int btn_toolbar_back_sel=2130837526;
        public static final int btn_toolbar_forward=2130837527;
        public static final int btn_toolbar_forward_disable=2130837528;
        public static final int btn_toolbar_forward_sel=2130837529;
        public static final int btn_toolbar_reload=2130837530;
        public static final int btn_toolbar_reload_disable=2130837531;
        public static final int btn_toolbar_reload_sel=2130837532;
        public static final int btn_toolbar_stop=2130837533;
        public static final int btn_toolbar_stop_disable=2130837534;
        public static final int btn_toolbar_stop_sel=2130837535;
        public static final int clear_color=2130837618;
        public static final int debug_back_btn=2130837536;
        public static final int debug_back_btn_set=2130837537;
        public static final int debug_close_btn=2130837538;
        public static final int debug_close_btn_set=2130837539;
        public static final int debug_delete_btn=2130837540;
        public static final int debug_delete_btn_set=2130837541;
        public static final int debug_dummy_icon=2130837542;
        public static final int debug_list_right=2130837543;
        public static final int debug_list_right_set=2130837544;
        public static final int debug_log_btn=2130837545;
        public static final int debug_log_btn_set=2130837546;
        public static final int debug_log_title=2130837547;
        public static final int debug_login_btn=2130837548;
        public static final int debug_login_btn_set=2130837549;
        public static final int debug_login_form=2130837550;
        public static final int debug_logo=2130837551;
        public static final int debug_logout_btn=2130837552;
        public static final int debug_logout_btn_set=2130837553;
        public static final int debug_move_left_btn=2130837554;
        public static final int debug_move_left_btn_set=2130837555;
        public static final int debug_move_right_btn=2130837556;
        public static final int debug_move_right_btn_set=2130837557;
        public static final int debug_project_title=2130837558;
        public static final int debug_reload_btn=2130837559;
        public static final int debug_reload_btn_set=2130837560;
        public static final int debug_title=2130837561;
        public static final int default_ptr_drawable=2130837562;
        public static final int default_ptr_flip=2130837563;
        public static final int default_ptr_rotate=2130837564;
        public static final int download_error_base=2130837565;
        public static final int folder=2130837566;
        public static final int folder_set=2130837567;
        public static final int ic_action_search=2130837568;
        public static final int ic_launcher=2130837569;
        public static final int indicator_arrow=2130837570;
        public static final int indicator_bg_bottom=2130837571;
        public static final int indicator_bg_top=2130837572;
        public static final int market_btn_clear=2130837573;
        public static final int market_btn_clear_sel=2130837574;
        public static final int market_btn_clear_set=2130837575;
        public static final int market_button_update=2130837576;
        public static final int market_button_update_set=2130837577;
        public static final int market_cell_bg=2130837578;
        public static final int market_tab_dummy1=2130837579;
        public static final int navi_bar_bg=2130837580;
        public static final int navibar_bg=2130837581;
        public static final int navibar_bg_org=2130837582;
        public static final int navibar_btn_back=2130837583;
        public static final int navibar_btn_back_disable=2130837584;
        public static final int navibar_btn_back_sel=2130837585;
        public static final int navibar_btn_back_set=2130837586;
        public static final int navibar_btn_close=2130837587;
        public static final int navibar_btn_close_disable=2130837588;
        public static final int navibar_btn_close_sel=2130837589;
        public static final int navibar_btn_close_set=2130837590;
        public static final int navibar_btn_forward=2130837591;
        public static final int navibar_btn_forward_disable=2130837592;
        public static final int navibar_btn_forward_sel=2130837593;
        public static final int navibar_btn_forward_set=2130837594;
        public static final int navibar_btn_list=2130837595;
        public static final int navibar_btn_list_disable=2130837596;
        public static final int navibar_btn_list_sel=2130837597;
        public static final int navibar_btn_list_set=2130837598;
        public static final int navibar_btn_reload=2130837599;
        public static final int navibar_btn_reload_disable=2130837600;
        public static final int navibar_btn_reload_sel=2130837601;
        public static final int navibar_btn_reload_set=2130837602;
        public static final int pause=2130837603;
        public static final int pause_set=2130837604;
        public static final int play=2130837605;
        public static final int play_set=2130837606;
        public static final int pressed_layer=2130837607;
        public static final int pressed_selector=2130837608;
        public static final int qr_bottom=2130837609;
        public static final int qr_button=2130837610;
        public static final int qr_frame=2130837611;
        public static final int qr_top=2130837612;
        public static final int refresh=2130837613;
        public static final int refresh_set=2130837614;
        public static final int rewind_to_start_01=2130837615;
        public static final int rewind_to_start_01_set=2130837616;
        public static final int splash=2130837617;
    }
    public static final class id {
        public static final int LinearLayout=2131230758;
        public static final int ScrollView=2131230757;
        public static final int both=2131230723;
        public static final int btn_left=2131230738;
        public static final int button_back=2131230733;
        public static final int button_capture=2131230732;
        public static final int cell_base=2131230741;
        public static final int cell_image=2131230744;
        public static final int cell_image_base=2131230742;
        public static final int cell_subtitle=2131230747;
        public static final int cell_title=2131230746;
        public static final int cell_title_1=2131230745;
        public static final int cell_txt_lastupdate=2131230750;
        public static final int cell_txt_log=2131230734;
        public static final int cell_txt_name=2131230749;
        public static final int cell_valuetitle=2131230748;
        public static final int cell_wait_bar=2131230743;
        public static final int copyright_text=2131230759;
        public static final int customtablayout=2131230735;
        public static final int disabled=2131230720;
        public static final int fl_inner=2131230754;
        public static final int flip=2131230728;
        public static final int gridview=2131230729;
        public static final int imageview=2131230736;
        public static final int manualOnly=2131230724;
        public static final int menu_settings=2131230760;
        public static final int pullDownFromTop=2131230725;
        public static final int pullFromEnd=2131230722;
        public static final int pullFromStart=2131230721;
        public static final int pullUpFromBottom=2131230726;
        public static final int pull_to_refresh_image=2131230751;
        public static final int pull_to_refresh_progress=2131230755;
        public static final int pull_to_refresh_sub_text=2131230753;
        public static final int pull_to_refresh_text=2131230752;
        public static final int root_layout=2131230739;
        public static final int rotate=2131230727;
        public static final int scrollview=2131230731;
        public static final int tab_base_layout=2131230740;
        public static final int txt_title_bar=2131230737;
        public static final int version_text=2131230756;
        public static final int webview=2131230730;
    }
    public static final class integer {
        public static final int ga_dispatchPeriod = 0x7f070000;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030000;
        public static final int ar_viewer = 0x7f030001;
        public static final int console_list_cell = 0x7f030002;

		/** カスタムタブのレイアウト定義 */
        public static final int custom_tabwidget = 0x7f030003;
        public static final int list = 0x7f030004;
        public static final int main = 0x7f030005;
        public static final int my_list_cell = 0x7f030006;
        public static final int project_list_cell = 0x7f030007;
        public static final int pull_to_refresh_header = 0x7f030008;
        public static final int pull_to_refresh_header_horizontal = 0x7f030009;
        public static final int pull_to_refresh_header_vertical = 0x7f03000a;
        public static final int row=2130903051;
        public static final int version=2130903052;
    }
    public static final class menu {
        public static final int activity_main=2131492864;
    }
    public static final class string {
        public static final int APPC = 0x7f05000d;
        public static final int APPC_KEY = 0x7f05000e;
        public static final int APPC_TYPE = 0x7f05000f;
        public static final int APP_KEY = 0x7f050014;
        public static final int ARPL = 0x7f050011;
        public static final int ARPL_KEY = 0x7f050012;
        public static final int AUTO_UPDATE = 0x7f05000a;
        public static final int GCM_SENDER_ID = 0x7f050010;
        public static final int LOADING_SPLASH_WAIT = 0x7f050016;
        public static final int LOAD_LOCAL = 0x7f050008;
        public static final int LOCAL_VERSION = 0x7f050009;
        public static final int LabelButtonCancel = 0x7f050030;
        public static final int LabelButtonNO = 0x7f05002f;
        public static final int LabelButtonYes = 0x7f05002e;
        public static final int LabelCannotLaunchtheapplication = 0x7f050024;
        public static final int LabelClearlog = 0x7f050023;
        public static final int LabelClose = 0x7f050032;
        public static final int LabelConfirmation = 0x7f050022;
        public static final int LabelConnecting = 0x7f05001e;
        public static final int LabelDownloading = 0x7f05001b;
        public static final int LabelError = 0x7f050020;
        public static final int LabelInformation = 0x7f05002a;
        public static final int LabelLastUpdate = 0x7f050031;
        public static final int LabelLoginIDrequired = 0x7f05001c;
        public static final int LabelNetworkerror = 0x7f05001f;
        public static final int LabelNowgettingthedata = 0x7f050029;
        public static final int LabelPasswordrequired = 0x7f05001d;
        public static final int LabelPleaseupdatethecontents = 0x7f05002b;
        public static final int LabelPullToRefreshLoading = 0x7f050039;
        public static final int LabelPullToRefreshPull = 0x7f050038;
        public static final int LabelPullToRefreshRelease = 0x7f050037;
        public static final int LabelRotatetolandscape = 0x7f050035;
        public static final int LabelRotatetoportrait = 0x7f050036;
        public static final int LabelTerminate = 0x7f050026;
        public static final int LabelTerminatethisapplication = 0x7f050025;
        public static final int LabelTransmissioncomplete = 0x7f050028;
        public static final int LabelUnableToCertify = 0x7f050034;
        public static final int LabelUnabletogetthecontents = 0x7f05002c;
        public static final int LabelUnabletogetthepage = 0x7f05002d;
        public static final int LabelUnabletosendthedata = 0x7f050027;
        public static final int LabelVersion = 0x7f050021;
        public static final int Labelunabletodecompress = 0x7f050033;
        public static final int POPINFO = 0x7f05000b;
        public static final int POPINFO_APPLICATION_ID = 0x7f05000c;
        public static final int REG_URL = 0x7f050007;
        public static final int REMOTE_PUSH = 0x7f050013;
        public static final int ZIP_URL = 0x7f050015;
        public static final int app_name = 0x7f050017;
        public static final int ga_trackingId = 0x7f050000;
        public static final int hello_world = 0x7f050018;
        public static final int menu_settings = 0x7f050019;
        public static final int pull_to_refresh_from_bottom_pull_label = 0x7f050004;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f050006;
        public static final int pull_to_refresh_from_bottom_release_label = 0x7f050005;
        public static final int pull_to_refresh_pull_label = 0x7f050001;
        public static final int pull_to_refresh_refreshing_label = 0x7f050003;
        public static final int pull_to_refresh_release_label = 0x7f050002;
        public static final int title_activity_main = 0x7f05001a;
    }
    public static final class style {
        public static final int AppTheme = 0x7f0b0000;
        public static final int MyTheme = 0x7f0b0001;
    }
    public static final class styleable {
        public static final int[] PullToRefresh = {
        	0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
        	0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
        	0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
        	0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
        	0x7f010010, 0x7f010011, 0x7f010012 };
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
    }
}
