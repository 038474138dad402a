package br.cdn.tv.br.stbnative;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static final int fade_in = 2130771996;
        public static final int out_header = 2130772011;
        public static final int out_seekbar = 2130772012;
        public static final int reduce_alpha_animation = 2130772013;
        public static final int restore_alpha_animation = 2130772014;
        public static final int show_header = 2130772015;
        public static final int show_seekbar = 2130772016;
        public static final int slide_in_left = 2130772017;
    }

    public static final class array {
        private array() {}

        public static final int colors_array = 2130903040;
        public static final int initial_range_slider_values = 2130903042;
        public static final int reply_entries = 2130903043;
        public static final int reply_values = 2130903044;
    }

    public static final class attr {
        private attr() {}

        public static final int tickMarkFixed = 2130969958;
    }

    public static final class color {
        private color() {}

        public static final int background_email = 2131099677;
        public static final int black = 2131099682;
        public static final int border_gray = 2131099683;
        public static final int checked = 2131099698;
        public static final int colorPrimary = 2131099699;
        public static final int colorSecondary = 2131099700;
        public static final int custom_progress_background = 2131099701;
        public static final int custom_progress_tint = 2131099702;
        public static final int focus_item = 2131099755;
        public static final int focus_selected = 2131099756;
        public static final int gray = 2131099759;
        public static final int graymenu = 2131099760;
        public static final int green = 2131099761;
        public static final int indicator_color = 2131099764;
        public static final int input_background = 2131099765;
        public static final int light_green = 2131099819;
        public static final int menu_color = 2131100251;
        public static final int orange = 2131100310;
        public static final int purple_200 = 2131100320;
        public static final int purple_700 = 2131100321;
        public static final int submenu_color = 2131100328;
        public static final int teal_700 = 2131100335;
        public static final int transparent = 2131100338;
        public static final int vod_button_buy = 2131100341;
        public static final int vod_button_buy_error = 2131100342;
        public static final int vod_spinner_color = 2131100343;
        public static final int vod_watch_color = 2131100344;
        public static final int white = 2131100345;
    }

    public static final class dimen {
        private dimen() {}

        public static final int _10sdp = 2131165184;
        public static final int _12sdp = 2131165185;
        public static final int _3sdp = 2131165186;
        public static final int _4sdp = 2131165187;
        public static final int _50sdp = 2131165188;
        public static final int _5sdp = 2131165189;
        public static final int activity_horizontal_margin = 2131165271;
        public static final int activity_vertical_margin = 2131165272;
        public static final int bottom_sheet_corner_radius = 2131165274;
        public static final int bottom_sheet_top_padding = 2131165275;
        public static final int detail_btn_focus_border_width = 2131165336;
        public static final int detail_btn_font_size = 2131165337;
        public static final int detail_btn_height = 2131165338;
        public static final int detail_btn_width = 2131165339;
        public static final int detail_return_size = 2131165340;
        public static final int dimen_date_text_view = 2131165341;
        public static final int fab_margin = 2131165379;
        public static final int height_month_title = 2131165383;
        public static final int height_week_day_header = 2131165384;
        public static final int leanback_cart_size = 2131165633;
        public static final int leanback_item_size = 2131165634;
        public static final int leanback_row_header = 2131165635;
        public static final int menu_font_size = 2131165880;
        public static final int menu_icon_size = 2131165881;
        public static final int menu_option_size = 2131165882;
        public static final int nav_header_height = 2131166078;
        public static final int nav_header_vertical_spacing = 2131166079;
        public static final int padding_top_month_title = 2131166095;
        public static final int player_button = 2131166100;
        public static final int player_header_size = 2131166101;
        public static final int player_menu_option_category_font = 2131166102;
        public static final int player_menu_option_font = 2131166103;
        public static final int player_menu_option_padding = 2131166104;
        public static final int player_menu_option_padding_vertical = 2131166105;
        public static final int player_menu_option_width = 2131166106;
        public static final int player_timer_font = 2131166107;
        public static final int player_title_font = 2131166108;
        public static final int radius_event_dot = 2131166116;
        public static final int seekbar_width = 2131166117;
        public static final int text_calendar_date = 2131166119;
        public static final int text_calendar_padding = 2131166120;
        public static final int text_margin = 2131166121;
        public static final int text_month_title = 2131166122;
        public static final int text_week_day_header = 2131166123;
        public static final int vod_main_description_size = 2131166132;
        public static final int vod_main_icon_age_size = 2131166133;
        public static final int vod_main_icon_size = 2131166134;
        public static final int vod_main_info_font = 2131166135;
        public static final int vod_main_title_size = 2131166136;
        public static final int width_circle_stroke = 2131166137;
    }

    public static final class drawable {
        private drawable() {}

        public static final int active_menu = 2131230837;
        public static final int background_img = 2131230840;
        public static final int banner = 2131230841;
        public static final int banner_gradient = 2131230842;
        public static final int baseline_warning_24 = 2131230843;
        public static final int btn_selector = 2131230852;
        public static final int btn_selector_buy = 2131230853;
        public static final int btn_selector_buy_error = 2131230854;
        public static final int btn_selector_spinner = 2131230855;
        public static final int btn_transparent_selector = 2131230856;
        public static final int bulb = 2131230857;
        public static final int calendar = 2131230858;
        public static final int calendar_blank_outline = 2131230859;
        public static final int calndr = 2131230860;
        public static final int clock_time_eight_outline = 2131230861;
        public static final int custom_edit_text = 2131230862;
        public static final int custom_scrollbar_thumb = 2131230863;
        public static final int custom_seekbar_progress = 2131230864;
        public static final int custom_spinner = 2131230865;
        public static final int custom_thum = 2131230866;
        public static final int download = 2131230872;
        public static final int download_background = 2131230873;
        public static final int error_poster_movie = 2131230874;
        public static final int focus_border = 2131230954;
        public static final int fundoneutro = 2131230955;
        public static final int gradient = 2131230956;
        public static final int gradient_vertical = 2131230957;
        public static final int highlight_color = 2131230958;
        public static final int home_outline = 2131230959;
        public static final int ic_arrow_down = 2131230960;
        public static final int ic_background_app = 2131230962;
        public static final int ic_baseline_block_24 = 2131230963;
        public static final int ic_baseline_call_24 = 2131230964;
        public static final int ic_baseline_check = 2131230965;
        public static final int ic_baseline_content_cut_24 = 2131230966;
        public static final int ic_baseline_edit_24 = 2131230967;
        public static final int ic_baseline_fiber_dvr_24 = 2131230968;
        public static final int ic_baseline_info_24 = 2131230969;
        public static final int ic_baseline_local_movies_24 = 2131230970;
        public static final int ic_baseline_logout_24 = 2131230971;
        public static final int ic_baseline_mark_email_read_24 = 2131230972;
        public static final int ic_baseline_mark_email_unread_24 = 2131230973;
        public static final int ic_baseline_message_24 = 2131230974;
        public static final int ic_baseline_notifications_24 = 2131230975;
        public static final int ic_baseline_person_24 = 2131230976;
        public static final int ic_baseline_videocam_24 = 2131230977;
        public static final int ic_baseline_view_list_24 = 2131230978;
        public static final int ic_bg_solid = 2131230979;
        public static final int ic_cart = 2131230986;
        public static final int ic_check = 2131230987;
        public static final int ic_config = 2131230989;
        public static final int ic_genre = 2131230990;
        public static final int ic_launcher_background = 2131230992;
        public static final int ic_launcher_foreground = 2131230993;
        public static final int ic_left = 2131230994;
        public static final int ic_movie = 2131230998;
        public static final int ic_return = 2131231003;
        public static final int ic_round_play_arrow = 2131231004;
        public static final int ic_search = 2131231005;
        public static final int ic_shopping_cart = 2131231006;
        public static final int ic_theater_comedy = 2131231007;
        public static final int icon = 2131231008;
        public static final int img_error = 2131231009;
        public static final int keyboard_return = 2131231010;
        public static final int layout_shadow_white = 2131231011;
        public static final int lb_background = 2131231014;
        public static final int list_item_category_selector = 2131231062;
        public static final int list_item_selector = 2131231063;
        public static final int logocdn = 2131231064;
        public static final int menu_item_drawable = 2131231083;
        public static final int monitor = 2131231084;
        public static final int nav_item_drawable = 2131231122;
        public static final int option_selected = 2131231137;
        public static final int path172 = 2131231138;
        public static final int pg_10 = 2131231139;
        public static final int pg_12 = 2131231140;
        public static final int pg_14 = 2131231141;
        public static final int pg_16 = 2131231142;
        public static final int pg_18 = 2131231143;
        public static final int pg_l = 2131231144;
        public static final int playbtn2 = 2131231145;
        public static final int playbtn32 = 2131231146;
        public static final int player_buttom_focus = 2131231147;
        public static final int player_pause = 2131231148;
        public static final int player_play = 2131231149;
        public static final int playfour = 2131231150;
        public static final int playonex = 2131231151;
        public static final int playtreex = 2131231152;
        public static final int playtwox = 2131231153;
        public static final int plus = 2131231154;
        public static final int rounded_button_buy = 2131231156;
        public static final int rounded_button_buy_error = 2131231157;
        public static final int rounded_button_spinner = 2131231158;
        public static final int rounded_button_watch = 2131231159;
        public static final int rounded_progressbar_style = 2131231160;
        public static final int rounded_transparent_background = 2131231161;
        public static final int schedule = 2131231162;
        public static final int select_transparent_btn = 2131231163;
        public static final int selected_btn = 2131231164;
        public static final int selected_btn_buy = 2131231165;
        public static final int selected_btn_buy_error = 2131231166;
        public static final int selected_btn_spinner = 2131231167;
        public static final int selected_menu = 2131231168;
        public static final int selector_menu = 2131231169;
        public static final int skeleton_loading = 2131231170;
        public static final int spiner_gif = 2131231171;
        public static final int spinner = 2131231172;
        public static final int stbackground = 2131231173;
        public static final int transparent = 2131231177;
        public static final int transparent_bg_bordered = 2131231178;
        public static final int transparent_bg_bordered_button = 2131231179;
        public static final int tv = 2131231180;
        public static final int vod_information_gradient = 2131231181;
        public static final int watching = 2131231182;
    }

    public static final class font {
        private font() {}

        public static final int font = 2131296256;
        public static final int inter_bold = 2131296257;
        public static final int inter_regular = 2131296258;
        public static final int inter_semi_bold = 2131296259;
        public static final int open_sans = 2131296260;
    }

    public static final class id {
        private id() {}

        public static final int SetupGroup = 2131427344;
        public static final int action_login_to_mainActivity = 2131427401;
        public static final int age_restriction = 2131427412;
        public static final int appCompatTextView = 2131427424;
        public static final int app_version = 2131427425;
        public static final int backToLogin = 2131427433;
        public static final int background = 2131427434;
        public static final int backgroundView = 2131427435;
        public static final int blfNavBar = 2131427447;
        public static final int bottom = 2131427449;
        public static final int btn_home = 2131427464;
        public static final int btn_play_pause = 2131427465;
        public static final int btn_remind_me_later = 2131427466;
        public static final int btn_retry = 2131427467;
        public static final int btn_search = 2131427468;
        public static final int btn_tv = 2131427469;
        public static final int btn_update_version = 2131427470;
        public static final int cams = 2131427476;
        public static final int cart_vod_buy = 2131427480;
        public static final int channel_number_switch = 2131427489;
        public static final int config_menu = 2131427504;
        public static final int container = 2131427508;
        public static final int currentTime = 2131427528;
        public static final int current_time = 2131427529;
        public static final int customer_logo = 2131427532;
        public static final int description = 2131427542;
        public static final int description_start = 2131427544;
        public static final int detail_error = 2131427550;
        public static final int detail_frag = 2131427551;
        public static final int disable_subtitles = 2131427570;
        public static final int drawer_layout = 2131427580;
        public static final int dub_list = 2131427582;
        public static final int duration = 2131427584;
        public static final int editTextTextPassword = 2131427589;
        public static final int editTextTextPersonName = 2131427590;
        public static final int episode_fragment = 2131427600;
        public static final int episode_image = 2131427601;
        public static final int error = 2131427602;
        public static final int error_message = 2131427604;
        public static final int error_player_frame = 2131427605;
        public static final int filtered_list = 2131427666;
        public static final int genre = 2131427683;
        public static final int gradient_horizontal = 2131427688;
        public static final int guideline_bottom = 2131427721;
        public static final int guideline_center = 2131427722;
        public static final int guideline_end = 2131427723;
        public static final int guideline_episode = 2131427724;
        public static final int guideline_gradient = 2131427725;
        public static final int guideline_start = 2131427726;
        public static final int guideline_top = 2131427727;
        public static final int header = 2131427728;
        public static final int headerItem = 2131427729;
        public static final int horizontal_gradient = 2131427737;
        public static final int imageBackground = 2131427747;
        public static final int imageView8 = 2131427748;
        public static final int imageView9 = 2131427749;
        public static final int imgBanner = 2131427750;
        public static final int imgIcon = 2131427751;
        public static final int img_banner = 2131427752;
        public static final int img_channel_logo = 2131427753;
        public static final int lineBox = 2131427811;
        public static final int linearLayout = 2131427813;
        public static final int linear_view_watching = 2131427814;
        public static final int list_fragment = 2131427816;
        public static final int list_view = 2131427818;
        public static final int loading_spinner = 2131427819;
        public static final int loading_spinner_screen = 2131427820;
        public static final int login = 2131427822;
        public static final int mainActivity = 2131427826;
        public static final int message_text = 2131427866;
        public static final int movie_size = 2131427877;
        public static final int multimidia_info = 2131427901;
        public static final int nav = 2131427903;
        public static final int nav_container = 2131427904;
        public static final int navigationView = 2131427907;
        public static final int option_menu_area = 2131427934;
        public static final int option_menu_background = 2131427935;
        public static final int original_button = 2131427936;
        public static final int overlay_container = 2131427939;
        public static final int playButton = 2131427957;
        public static final int player_view = 2131427962;
        public static final int player_view3 = 2131427963;
        public static final int player_view4 = 2131427964;
        public static final int poster_image = 2131427969;
        public static final int progressBar = 2131427974;
        public static final int reconnect = 2131427979;
        public static final int release_year = 2131427982;
        public static final int returnBtn = 2131427984;
        public static final int returnButton = 2131427985;
        public static final int returnInformationBtn = 2131427986;
        public static final int search_input = 2131428015;
        public static final int seek_area = 2131428022;
        public static final int seek_bar = 2131428023;
        public static final int seekbar_with_intervals_labels = 2131428026;
        public static final int spinner = 2131428052;
        public static final int streaming = 2131428071;
        public static final int subtitles_list = 2131428075;
        public static final int textView = 2131428100;
        public static final int text_view = 2131428105;
        public static final int timelineContainer = 2131428115;
        public static final int timelinebox = 2131428116;
        public static final int timeout_error = 2131428117;
        public static final int title = 2131428118;
        public static final int tvDetails = 2131428139;
        public static final int tvError = 2131428140;
        public static final int tv_channel = 2131428141;
        public static final int tv_error_update = 2131428142;
        public static final int tv_percentage = 2131428143;
        public static final int txtTitle = 2131428144;
        public static final int user = 2131428150;
        public static final int video_view = 2131428155;
        public static final int vodWatchingName = 2131428164;
        public static final int vod_frag = 2131428165;
        public static final int watching_name = 2131428166;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_detail = 2131623964;
        public static final int activity_main = 2131623965;
        public static final int buy_dialog = 2131623966;
        public static final int custom_player_ui = 2131623968;
        public static final int dropdown_item = 2131623984;
        public static final int episode_item_view = 2131623985;
        public static final int floating_menu = 2131623997;
        public static final int fragment_channel_player = 2131623998;
        public static final int fragment_login = 2131623999;
        public static final int fragment_network_connection_fail = 2131624000;
        public static final int fragment_search = 2131624001;
        public static final int fragment_update = 2131624002;
        public static final int fragment_vod_home = 2131624003;
        public static final int header_item = 2131624004;
        public static final int item_view = 2131624008;
        public static final int item_view_watching = 2131624009;
        public static final int left_menu_items = 2131624069;
        public static final int loading = 2131624070;
        public static final int main = 2131624075;
        public static final int menu_left = 2131624090;
        public static final int no_channel = 2131624121;
        public static final int player_config_menu = 2131624137;
        public static final int player_error = 2131624138;
        public static final int player_loading = 2131624139;
        public static final int row = 2131624156;
        public static final int spinner_text_view = 2131624160;
        public static final int vod_activity = 2131624163;
        public static final int vod_main = 2131624164;
        public static final int watch_activity = 2131624165;
    }

    public static final class menu {
        private menu() {}

        public static final int navigation_menu = 2131755008;
        public static final int submenu = 2131755009;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 2131820544;
        public static final int ic_launcher_adaptive_back = 2131820545;
        public static final int ic_launcher_adaptive_fore = 2131820546;
        public static final int ic_launcher_round = 2131820547;
        public static final int ic_logo = 2131820548;
        public static final int ic_logo_adaptive_back = 2131820549;
        public static final int ic_logo_adaptive_fore = 2131820550;
        public static final int icon = 2131820551;
    }

    public static final class navigation {
        private navigation() {}

        public static final int bottom = 2131886080;
        public static final int nav = 2131886081;
    }

    public static final class string {
        private string() {}

        public static final int _0 = 2132082688;
        public static final int _0_125x = 2132082689;
        public static final int _0_25x = 2132082690;
        public static final int _0_5x = 2132082691;
        public static final int _16x = 2132082692;
        public static final int _2x = 2132082693;
        public static final int _4x = 2132082694;
        public static final int _8x = 2132082695;
        public static final int _normal = 2132082696;
        public static final int app_name = 2132082725;
        public static final int blocked_user = 2132082727;
        public static final int buy = 2132082734;
        public static final int cancel = 2132082742;
        public static final int cdntv_test = 2132082743;
        public static final int channel_cannot_displayed = 2132082744;
        public static final int channel_not_recommended_under_18 = 2132082745;
        public static final int channel_unavailable = 2132082746;
        public static final int conection_error = 2132082753;
        public static final int confirm_email = 2132082754;
        public static final int continue_watching = 2132082755;
        public static final int demo_period_expired = 2132082759;
        public static final int devices = 2132082760;
        public static final int downloading = 2132082761;
        public static final int downloading_update = 2132082762;
        public static final int email_sent = 2132082764;
        public static final int enter_password_watching = 2132082765;
        public static final int enter_your_email = 2132082766;
        public static final int episodes = 2132082767;
        public static final int error_occurred_while_loading = 2132082770;
        public static final int error_try_search = 2132082771;
        public static final int error_update_app = 2132082772;
        public static final int exit = 2132082773;
        public static final int go_back = 2132082831;
        public static final int hello = 2132082832;
        public static final int hello_blank_fragment = 2132082833;
        public static final int hor1 = 2132082835;
        public static final int hor12 = 2132082836;
        public static final int hor6 = 2132082837;
        public static final int instructions_purchase_email = 2132082841;
        public static final int invalid_credentials = 2132082842;
        public static final int invalid_email = 2132082843;
        public static final int invalid_password = 2132082844;
        public static final int language = 2132082846;
        public static final int legends = 2132082885;
        public static final int like_looking_special = 2132082886;
        public static final int limit_sessions = 2132082887;
        public static final int login_success = 2132082888;
        public static final int logout = 2132082889;
        public static final int mail_sent_possible_another = 2132082901;
        public static final int min5 = 2132082922;
        public static final int nav_close = 2132082981;
        public static final int nav_open = 2132082982;
        public static final int new_version_available_update_app = 2132082984;
        public static final int next = 2132082985;
        public static final int no = 2132082986;
        public static final int no_channels_to_be_shown = 2132082987;
        public static final int now = 2132082990;
        public static final int occur_while_trying_information_movie = 2132082991;
        public static final int off = 2132082992;
        public static final int original = 2132082995;
        public static final int password = 2132082996;
        public static final int press_back_again = 2132083003;
        public static final int profile = 2132083004;
        public static final int really_logout = 2132083007;
        public static final int reconnect = 2132083008;
        public static final int remind_me_later = 2132083009;
        public static final int request_channel_not_found = 2132083010;
        public static final int resolution_720 = 2132083011;
        public static final int search = 2132083012;
        public static final int search_enter_characters = 2132083013;
        public static final int season = 2132083015;
        public static final int seconds = 2132083016;
        public static final int send = 2132083018;
        public static final int settings = 2132083019;
        public static final int start = 2132083020;
        public static final int still_watching_channel = 2132083022;
        public static final int streaming = 2132083023;
        public static final int terms_of_use = 2132083028;
        public static final int textview = 2132083029;
        public static final int theme_header = 2132083030;
        public static final int theme_text_off = 2132083031;
        public static final int theme_text_on = 2132083032;
        public static final int there_error_checking_email = 2132083033;
        public static final int try_again = 2132083036;
        public static final int try_again_later = 2132083037;
        public static final int trying_reconnect_at = 2132083038;
        public static final int unavailable = 2132083039;
        public static final int unfortunately_find_results_search = 2132083040;
        public static final int update_new_version = 2132083041;
        public static final int user = 2132083042;
        public static final int version_available = 2132083045;
        public static final int watch_now = 2132083046;
        public static final int yes = 2132083047;
    }

    public static final class style {
        private style() {}

        public static final int AppTheme = 2132148231;
        public static final int BtnCancel = 2132148496;
        public static final int CustomLeanback_Theme = 2132148500;
        public static final int CustomSeekBar = 2132148501;
        public static final int Dialog_Theme = 2132148502;
        public static final int ExoPlayer_ProgressBar = 2132148512;
        public static final int MyCustomNavStyle = 2132148558;
        public static final int PopupMenu = 2132148573;
        public static final int RoundedProgressBarStyle = 2132148605;
        public static final int Theme_MyApplication = 2132148924;
        public static final int Theme_TvApp = 2132148925;
        public static final int dialog = 2132149468;
    }

    public static final class styleable {
        private styleable() {}

        public static final int CustomSeekBar_tickMarkFixed = 0;

        public static final int[] CustomSeekBar = {
                2130969958
        };
    }

    public static final class xml {
        private xml() {}

        public static final int backup_rules = 2132344832;
        public static final int data_extraction_rules = 2132344833;
        public static final int provider_paths = 2132344834;
        public static final int root_preferences = 2132344835;
    }

}
