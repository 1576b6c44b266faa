package it.nordavik.video2;

public final class R {

    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adSizes = 2130771969;
        public static final int adUnitId = 2130771970;
        public static final int buttonSize = 2130771974;
        public static final int circleCrop = 2130771973;
        public static final int colorScheme = 2130771975;
        public static final int imageAspectRatio = 2130771972;
        public static final int imageAspectRatioAdjust = 2130771971;
        public static final int scopeUris = 2130771976;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131099656;
        public static final int common_google_signin_btn_text_dark_default = 2131099648;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099649;
        public static final int common_google_signin_btn_text_dark_focused = 2131099650;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099651;
        public static final int common_google_signin_btn_text_light = 2131099657;
        public static final int common_google_signin_btn_text_light_default = 2131099652;
        public static final int common_google_signin_btn_text_light_disabled = 2131099653;
        public static final int common_google_signin_btn_text_light_focused = 2131099654;
        public static final int common_google_signin_btn_text_light_pressed = 2131099655;
        public static final int common_google_signin_btn_tint = 2131099658;
    }

    public static final class drawable {
        public static final int album = 2130837504;
        public static final int car_menu = 2130837505;
        public static final int common_full_open_on_phone = 2130837506;
        public static final int common_google_signin_btn_icon_dark = 2130837507;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837508;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837509;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837510;
        public static final int common_google_signin_btn_icon_disabled = 2130837511;
        public static final int common_google_signin_btn_icon_light = 2130837512;
        public static final int common_google_signin_btn_icon_light_focused = 2130837513;
        public static final int common_google_signin_btn_icon_light_normal = 2130837514;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837515;
        public static final int common_google_signin_btn_text_dark = 2130837516;
        public static final int common_google_signin_btn_text_dark_focused = 2130837517;
        public static final int common_google_signin_btn_text_dark_normal = 2130837518;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837519;
        public static final int common_google_signin_btn_text_disabled = 2130837520;
        public static final int common_google_signin_btn_text_light = 2130837521;
        public static final int common_google_signin_btn_text_light_focused = 2130837522;
        public static final int common_google_signin_btn_text_light_normal = 2130837523;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837524;
        public static final int copy_listitem_no_thumb = 2130837525;
        public static final int ffwd = 2130837526;
        public static final int ffwd_big = 2130837527;
        public static final int find_menu = 2130837528;
        public static final int folder = 2130837529;
        public static final int folder_menu = 2130837530;
        public static final int folder_music = 2130837531;
        public static final int forward = 2130837532;
        public static final int forward_big = 2130837533;
        public static final int forwards = 2130837534;
        public static final int go_current = 2130837535;
        public static final int go_to_car = 2130837536;
        public static final int googleg_disabled_color_18 = 2130837537;
        public static final int googleg_standard_color_18 = 2130837538;
        public static final int gotovideo = 2130837539;
        public static final int gotovideo_big = 2130837540;
        public static final int gradient_bg = 2130837541;
        public static final int gradient_bg_1 = 2130837542;
        public static final int gradient_bg_hover = 2130837543;
        public static final int gradient_bg_hover_2 = 2130837544;
        public static final int guitar = 2130837545;
        public static final int home_menu = 2130837546;
        public static final int ic_launcher = 2130837547;
        public static final int ic_media_fullscreen_shrink = 2130837548;
        public static final int ic_media_fullscreen_stretch = 2130837549;
        public static final int ic_plusone_medium_off_client = 2130837550;
        public static final int ic_plusone_small_off_client = 2130837551;
        public static final int ic_plusone_standard_off_client = 2130837552;
        public static final int ic_plusone_tall_off_client = 2130837553;
        public static final int image_bg = 2130837554;
        public static final int list_menu = 2130837555;
        public static final int list_selector = 2130837556;
        public static final int list_selector_2 = 2130837557;
        public static final int media_cdrom_audio = 2130837558;
        public static final int menu_icon = 2130837559;
        public static final int menu_icon_big = 2130837560;
        public static final int myprogress = 2130837561;
        public static final int next = 2130837562;
        public static final int next_all = 2130837563;
        public static final int next_step = 2130837564;
        public static final int option_menu = 2130837565;
        public static final int pause = 2130837566;
        public static final int pause_big = 2130837567;
        public static final int play = 2130837568;
        public static final int play_big = 2130837569;
        public static final int play_music = 2130837570;
        public static final int play_video = 2130837571;
        public static final int play_video_music = 2130837572;
        public static final int previous = 2130837573;
        public static final int previous_big = 2130837574;
        public static final int previouses = 2130837575;
        public static final int quit_menu = 2130837576;
        public static final int quit_menu_large = 2130837577;
        public static final int repeat = 2130837578;
        public static final int repeat_big = 2130837579;
        public static final int repeat_big_on = 2130837580;
        public static final int repeat_on = 2130837581;
        public static final int rew = 2130837582;
        public static final int rew_big = 2130837583;
        public static final int seekbar_thumb = 2130837584;
        public static final int stop = 2130837585;
        public static final int stop_big = 2130837586;
        public static final int video_blank = 2130837587;
        public static final int video_error = 2130837588;
        public static final int youtube = 2130837589;
        public static final int youtube_playlist = 2130837590;
    }

    public static final class id {
        public static final int Albums = 2131361810;
        public static final int ID_MENU_BIGGER_PLAYER = 2131361868;
        public static final int ID_MENU_EXIT = 2131361865;
        public static final int ID_MENU_HOME = 2131361862;
        public static final int ID_MENU_LIST = 2131361864;
        public static final int ID_MENU_OPTION = 2131361863;
        public static final int ID_MENU_SEARCH = 2131361866;
        public static final int ID_MENU_SEARCH_FOLDER = 2131361867;
        public static final int PhoneVideoList = 2131361857;
        public static final int Songs = 2131361811;
        public static final int adjust_height = 2131361792;
        public static final int adjust_width = 2131361793;
        public static final int album = 2131361812;
        public static final int artist = 2131361806;
        public static final int auto = 2131361798;
        public static final int banner = 2131361813;
        public static final int checkBox1 = 2131361839;
        public static final int checkBox2 = 2131361838;
        public static final int controller_container = 2131361858;
        public static final int dark = 2131361799;
        public static final int deviceId = 2131361837;
        public static final int ffwd = 2131361829;
        public static final int fullscreen = 2131361834;
        public static final int go_current = 2131361855;
        public static final int go_to_car = 2131361856;
        public static final int icon_only = 2131361795;
        public static final int imageButton1 = 2131361801;
        public static final int imageButton2 = 2131361816;
        public static final int imageButton3 = 2131361818;
        public static final int imageButton4 = 2131361820;
        public static final int imageButton7 = 2131361822;
        public static final int imageButton8 = 2131361824;
        public static final int imageView1 = 2131361807;
        public static final int imageView2 = 2131361808;
        public static final int imgIcon = 2131361803;
        public static final int layout = 2131361836;
        public static final int light = 2131361800;
        public static final int linearLayout1 = 2131361846;
        public static final int linearLayout3 = 2131361851;
        public static final int listView1 = 2131361814;
        public static final int mainLayout = 2131361861;
        public static final int mediacontroller_progress = 2131361832;
        public static final int next = 2131361830;
        public static final int none = 2131361794;
        public static final int pause = 2131361828;
        public static final int phrase = 2131361841;
        public static final int play = 2131361849;
        public static final int prev = 2131361826;
        public static final int previous = 2131361847;
        public static final int principale = 2131361842;
        public static final int relativeLayout1 = 2131361843;
        public static final int repeat = 2131361852;
        public static final int rew = 2131361827;
        public static final int rowLayout = 2131361840;
        public static final int scrollView1 = 2131361815;
        public static final int seekBar = 2131361850;
        public static final int songTitle = 2131361844;
        public static final int standard = 2131361796;
        public static final int stop = 2131361848;
        public static final int surface = 2131361835;
        public static final int surface_container = 2131361859;
        public static final int surface_view = 2131361854;
        public static final int textView1 = 2131361809;
        public static final int textView2 = 2131361817;
        public static final int textView3 = 2131361819;
        public static final int textView4 = 2131361821;
        public static final int textView7 = 2131361823;
        public static final int textView8 = 2131361825;
        public static final int thumbnail = 2131361802;
        public static final int time = 2131361833;
        public static final int timeLeft = 2131361845;
        public static final int time_current = 2131361831;
        public static final int txtSize = 2131361805;
        public static final int txtTitle = 2131361804;
        public static final int vedi_video = 2131361853;
        public static final int webview = 2131361860;
        public static final int wide = 2131361797;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131165184;
    }

    public static final class layout {
        public static final int bg_next_layout = 2130903040;
        public static final int bg_play_pause_layout = 2130903041;
        public static final int bg_previous_layout = 2130903042;
        public static final int bg_stop_layout = 2130903043;
        public static final int listitem = 2130903044;
        public static final int listitem_artist = 2130903045;
        public static final int listitem_first = 2130903046;
        public static final int listitem_music = 2130903047;
        public static final int listitem_new = 2130903048;
        public static final int listitem_no_thumb = 2130903049;
        public static final int listitem_no_thumb_music = 2130903050;
        public static final int listitem_no_thumb_new = 2130903051;
        public static final int main = 2130903052;
        public static final int main_1 = 2130903053;
        public static final int media_controller = 2130903054;
        public static final int mediaplayer_2 = 2130903055;
        public static final int option = 2130903056;
        public static final int phrase = 2130903057;
        public static final int player_big = 2130903058;
        public static final int simple_item_text = 2130903059;
        public static final int video = 2130903060;
        public static final int video_list = 2130903061;
        public static final int video_list_noads = 2130903062;
        public static final int video_portrait = 2130903063;
        public static final int videosurface_bgmp = 2130903064;
        public static final int youtube_surface = 2130903065;
        public static final int youtube_surface2 = 2130903066;
    }

    public static final class menu {
        public static final int biggerplayer = 2131296256;
        public static final int videolist = 2131296257;
    }

    public static final class string {
        public static final int accept = 2131034112;
        public static final int albums = 2131034139;
        public static final int all = 2131034140;
        public static final int app_name = 2131034141;
        public static final int artists = 2131034180;
        public static final int byfolder = 2131034142;
        public static final int byname = 2131034143;
        public static final int cancel = 2131034144;
        public static final int carmode = 2131034145;
        public static final int clickbanner = 2131034146;
        public static final int common_google_play_services_enable_button = 2131034113;
        public static final int common_google_play_services_enable_text = 2131034114;
        public static final int common_google_play_services_enable_title = 2131034115;
        public static final int common_google_play_services_install_button = 2131034116;
        public static final int common_google_play_services_install_text = 2131034117;
        public static final int common_google_play_services_install_title = 2131034118;
        public static final int common_google_play_services_notification_ticker = 2131034119;
        public static final int common_google_play_services_unknown_issue = 2131034120;
        public static final int common_google_play_services_unsupported_text = 2131034121;
        public static final int common_google_play_services_update_button = 2131034122;
        public static final int common_google_play_services_update_text = 2131034123;
        public static final int common_google_play_services_update_title = 2131034124;
        public static final int common_google_play_services_updating_text = 2131034125;
        public static final int common_google_play_services_wear_update_text = 2131034126;
        public static final int common_open_on_phone = 2131034127;
        public static final int common_signin_button_text = 2131034128;
        public static final int common_signin_button_text_long = 2131034129;
        public static final int create_calendar_message = 2131034130;
        public static final int create_calendar_title = 2131034131;
        public static final int debug_menu_ad_information = 2131034132;
        public static final int debug_menu_creative_preview = 2131034133;
        public static final int debug_menu_title = 2131034134;
        public static final int debug_menu_troubleshooting = 2131034135;
        public static final int decline = 2131034136;
        public static final int description = 2131034147;
        public static final int exitOption = 2131034148;
        public static final int golist = 2131034149;
        public static final int goplayer = 2131034150;
        public static final int hello = 2131034151;
        public static final int home = 2131034152;
        public static final int in_preparing = 2131034153;
        public static final int music = 2131034154;
        public static final int musicfolder = 2131034155;
        public static final int next = 2131034156;
        public static final int no__fullscreen_title = 2131034157;
        public static final int noplay_last_played = 2131034158;
        public static final int nothumb = 2131034159;
        public static final int onlyplaying = 2131034160;
        public static final int option = 2131034161;
        public static final int playlists = 2131034181;
        public static final int previous = 2131034162;
        public static final int random = 2131034163;
        public static final int rate_message = 2131034164;
        public static final int rate_negative = 2131034165;
        public static final int rate_neutral = 2131034166;
        public static final int rate_positive = 2131034167;
        public static final int rate_title = 2131034168;
        public static final int repeat_every = 2131034169;
        public static final int resume = 2131034170;
        public static final int reverse_landscape = 2131034171;
        public static final int search = 2131034172;
        public static final int search_folder = 2131034173;
        public static final int songs = 2131034174;
        public static final int startBack = 2131034175;
        public static final int store_picture_message = 2131034137;
        public static final int store_picture_title = 2131034138;
        public static final int video = 2131034176;
        public static final int videoerror = 2131034177;
        public static final int videofolder = 2131034178;
        public static final int videolist_open = 2131034179;
        public static final int youtube = 2131034182;
        public static final int youtube_search = 2131034183;
    }

    public static final class style {
        public static final int Default = 2131230720;
        public static final int Theme_IAPTheme = 2131230721;
    }

    public static final class xml {
        public static final int bg_next = 2130968576;
        public static final int bg_play_pause = 2130968577;
        public static final int bg_previous = 2130968578;
        public static final int bg_stop = 2130968579;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = {R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = {R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
