package com.evrania.musicplayer;

public final class R {
    public static final class attr {
        public static final int buttonBarButtonStyle = 2130771968;
        public static final int buttonBarStyle = 2130771969;
    }
    public static final class color {
        public static final int album_artwork_transperant_black = 2130837504;
        public static final int black = 2130837505;
        public static final int black_overlay = 2130837506;
        public static final int fonas = 2130837507;
        public static final int lib_list_album_info = 2130837508;
        public static final int lib_list_time = 2130837509;
        public static final int lib_list_title = 2130837510;
        public static final int lib_list_title_selected = 2130837511;
        public static final int track_info_time_color = 2130837512;
        public static final int transperant = 2130837513;
        public static final int white = 2130837514;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2130903040;
        public static final int activity_vertical_margin = 2130903041;
        public static final int eq_controls_gap = 2130903042;
        public static final int eq_controls_gap_small = 2130903043;
        public static final int eq_knob_size = 2130903044;
        public static final int eq_knob_upper_size = 2130903045;
        public static final int eq_label_top_margin = 2130903046;
        public static final int eq_spinner_size = 2130903047;
        public static final int lib_list_name_padding = 2130903048;
        public static final int lib_list_right_arrow = 2130903049;
        public static final int main_ui_button_margin = 2130903050;
        public static final int main_ui_button_size = 2130903051;
        public static final int notification_button_height = 2130903052;
        public static final int notification_button_padding = 2130903053;
    }
    public static final class drawable {
        public static final int bg_pattern = 2130968576;
        public static final int eq_bg = 2130968577;
        public static final int eq_head = 2130968578;
        public static final int high = 2130968579;
        public static final int ic_launcher = 2130968580;
        public static final int knb_apatinis = 2130968581;
        public static final int knb_light = 2130968582;
        public static final int lib_slide_right = 2130968583;
        public static final int low = 2130968584;
        public static final int next = 2130968585;
        public static final int notification_next = 2130968586;
        public static final int notification_play = 2130968587;
        public static final int notification_playpause = 2130968588;
        public static final int notification_prev = 2130968589;
        public static final int play = 2130968590;
        public static final int playpause = 2130968591;
        public static final int preset = 2130968592;
        public static final int prev = 2130968593;
        public static final int smeliolaik = 2130968594;
        public static final int smeliolaik_1 = 2130968595;
        public static final int smeliolaik_10 = 2130968596;
        public static final int smeliolaik_11 = 2130968597;
        public static final int smeliolaik_2 = 2130968598;
        public static final int smeliolaik_3 = 2130968599;
        public static final int smeliolaik_4 = 2130968600;
        public static final int smeliolaik_5 = 2130968601;
        public static final int smeliolaik_6 = 2130968602;
        public static final int smeliolaik_7 = 2130968603;
        public static final int smeliolaik_8 = 2130968604;
        public static final int smeliolaik_9 = 2130968605;
        public static final int volume = 2130968606;
    }
    public static final class id {
        public static final int action_notification_next = 2131034112;
        public static final int action_notification_playpause = 2131034113;
        public static final int action_notification_prev = 2131034114;
        public static final int albums = 2131034115;
        public static final int artistAlbumInfo = 2131034116;
        public static final int artists = 2131034117;
        public static final int bassKnob = 2131034118;
        public static final int bassLabel = 2131034119;
        public static final int currentTrack = 2131034120;
        public static final int duration = 2131034121;
        public static final int eq1 = 2131034122;
        public static final int eq2 = 2131034123;
        public static final int eq3 = 2131034124;
        public static final int eq4 = 2131034125;
        public static final int eq5 = 2131034126;
        public static final int eq6 = 2131034127;
        public static final int eq7 = 2131034128;
        public static final int eq8 = 2131034129;
        public static final int eqPlaceHolder = 2131034130;
        public static final int eq_fragment = 2131034131;
        public static final int fird_flow = 2131034132;
        public static final int first_flow = 2131034133;
        public static final int fullscreen_content_controls = 2131034134;
        public static final int imageView = 2131034135;
        public static final int labelAlbumName = 2131034136;
        public static final int labelArtist = 2131034137;
        public static final int labelTrackName = 2131034138;
        public static final int lib_fragment = 2131034139;
        public static final int main_view = 2131034140;
        public static final int notification_artis_album_name = 2131034141;
        public static final int notification_image_view = 2131034142;
        public static final int notification_playback_control_view = 2131034143;
        public static final int notification_track_name = 2131034144;
        public static final int pager = 2131034145;
        public static final int preset_name = 2131034146;
        public static final int preset_spinner = 2131034147;
        public static final int second_flow = 2131034148;
        public static final int seekCTime = 2131034149;
        public static final int tabHost = 2131034150;
        public static final int trackName = 2131034151;
        public static final int trackTime = 2131034152;
        public static final int trackTotalTime = 2131034153;
        public static final int track_fragment = 2131034154;
        public static final int track_list = 2131034155;
        public static final int virtualizerKnob = 2131034156;
        public static final int virtualizerLabel = 2131034157;
        public static final int volLabel = 2131034158;
        public static final int volumeKnob = 2131034159;
    }
    public static final class layout {
        public static final int activity_music_player_ui = 2131099648;
        public static final int activity_music_player_ui_tablet = 2131099649;
        public static final int lib_list_item = 2131099650;
        public static final int music_control_panel_in_notification_area = 2131099651;
        public static final int music_control_panel_in_notification_area_gingerbeard = 2131099652;
        public static final int music_eq_view = 2131099653;
        public static final int music_lib_view = 2131099654;
        public static final int music_track_view = 2131099655;
        public static final int preset_list_item = 2131099656;
        public static final int track_list_item = 2131099657;
    }
    public static final class string {
        public static final int action_ok = 2131165184;
        public static final int action_settings = 2131165185;
        public static final int app_name = 2131165186;
        public static final int durationformatlong = 2131165187;
        public static final int durationformatshort = 2131165188;
        public static final int eq_default_knob_value = 2131165189;
        public static final int fird_flow = 2131165190;
        public static final int first_flow = 2131165191;
        public static final int layout_density = 2131165192;
        public static final int msg_no_permissions = 2131165193;
        public static final int playback_service_started = 2131165194;
        public static final int preset_prompt = 2131165195;
        public static final int second_flow = 2131165196;
        public static final int title_no_permissions = 2131165197;
        public static final int title_section1 = 2131165198;
        public static final int title_section2 = 2131165199;
        public static final int title_section3 = 2131165200;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
        public static final int ButtonBar = 2131230722;
        public static final int ButtonBarButton = 2131230723;
        public static final int FullscreenActionBarStyle = 2131230724;
        public static final int FullscreenTheme = 2131230725;
    }
    public static final class styleable {
        public static final int[] ButtonBarContainerTheme = { 0x7f010000, 0x7f010001 };
        public static final int ButtonBarContainerTheme_buttonBarButtonStyle = 0;
        public static final int ButtonBarContainerTheme_buttonBarStyle = 1;
    }
}
