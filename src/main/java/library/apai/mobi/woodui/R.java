package library.apai.mobi.woodui;

public final class R {

    public static final class attr {
        public static final int emboss = 2130969088;
        public static final int embossAmbient = 2130969089;
        public static final int embossBlur = 2130969090;
        public static final int embossSpecular = 2130969091;
        public static final int embossX = 2130969092;
        public static final int embossY = 2130969093;
        public static final int embossZ = 2130969094;
        public static final int innerShadowRadius = 2130969301;
        public static final int pressedOffsetX = 2130969692;
        public static final int pressedOffsetY = 2130969693;
        public static final int text = 2130969935;
        public static final int textColor = 2130969979;
        public static final int textPressedColor = 2130969997;
        public static final int textSize = 2130969998;
        public static final int textStrokeColor = 2130970000;
        public static final int textStrokeSize = 2130970002;
        public static final int typeface = 2130970091;
        public static final int woodBackground = 2130970131;

        private attr() {
        }
    }

    public static final class color {
        public static final int start_activity_main_button_colors_selector = 2131100633;
        public static final int wui_spinner_color_pressed = 2131100682;
        public static final int wui_start_act_main_button_color = 2131100683;
        public static final int wui_start_act_main_button_color_pressed = 2131100684;

        private color() {
        }
    }

    public static final class dimen {
        public static final int wui_activity_style_divider_heright = 2131166373;
        public static final int wui_alert_dialog_body_button_size = 2131166374;
        public static final int wui_alert_dialog_body_hor_padding = 2131166375;
        public static final int wui_alert_dialog_body_min_height = 2131166376;
        public static final int wui_alert_dialog_body_min_width = 2131166377;
        public static final int wui_alert_dialog_body_ver_padding = 2131166378;
        public static final int wui_alert_dialog_button_text_size = 2131166379;
        public static final int wui_alert_dialog_corner = 2131166380;
        public static final int wui_dialog_body_check_text_size = 2131166381;
        public static final int wui_dialog_body_margin_bottom = 2131166382;
        public static final int wui_dialog_body_margin_top = 2131166383;
        public static final int wui_dialog_body_text_size = 2131166384;
        public static final int wui_dialog_button_margin = 2131166385;
        public static final int wui_dice_stat_value_text_size = 2131166386;
        public static final int wui_group_padding = 2131166387;
        public static final int wui_group_text_size = 2131166388;
        public static final int wui_rules_activity_title_height = 2131166389;
        public static final int wui_settings__tab_active_bottom_padding = 2131166390;
        public static final int wui_settings__tab_active_right_padding = 2131166391;
        public static final int wui_settings_activity_active_height = 2131166392;
        public static final int wui_settings_activity_body_margin_top = 2131166393;
        public static final int wui_settings_activity_group_height = 2131166394;
        public static final int wui_settings_activity_tab_active_width = 2131166395;
        public static final int wui_settings_activity_tab_width = 2131166396;
        public static final int wui_start_activity_button_panel_padding = 2131166397;
        public static final int wui_start_activity_main_button_text_size = 2131166398;
        public static final int wui_start_activity_small_button_text_size = 2131166399;
        public static final int wui_stat_act_button_text_size = 2131166400;
        public static final int wui_stat_act_label_text_size = 2131166401;
        public static final int wui_stat_act_title_text_size = 2131166402;
        public static final int wui_stat_act_value_text_size = 2131166403;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int aa_shadow_vertical = 2131230837;
        public static final int achieve_disable_item_background = 2131230930;
        public static final int achieve_enable_item_background = 2131230931;
        public static final int achieve_item_background = 2131230942;
        public static final int test_gradient = 2131231986;
        public static final int wood1 = 2131232109;
        public static final int wood2 = 2131232110;
        public static final int wood_tile = 2131232111;
        public static final int wood_tile_hs = 2131232113;
        public static final int wui_activity_backgraound = 2131232114;
        public static final int wui_alert_button = 2131232115;
        public static final int wui_alert_button_down = 2131232116;
        public static final int wui_alert_button_down_light = 2131232117;
        public static final int wui_alert_button_light = 2131232118;
        public static final int wui_alert_button_tittle_light = 2131232119;
        public static final int wui_alert_button_up = 2131232120;
        public static final int wui_alert_button_up_light = 2131232121;
        public static final int wui_alert_dialog_button = 2131232122;
        public static final int wui_alert_dialog_button_down = 2131232123;
        public static final int wui_alert_dialog_button_up = 2131232124;
        public static final int wui_alert_dialog_divider = 2131232125;
        public static final int wui_alert_dialog_title = 2131232126;
        public static final int wui_back_selector = 2131232127;
        public static final int wui_bg_vert = 2131232128;
        public static final int wui_bg_wood_ver2 = 2131232129;
        public static final int wui_bg_wood_ver3 = 2131232130;
        public static final int wui_bg_wood_ver_light = 2131232131;
        public static final int wui_big_button_down = 2131232132;
        public static final int wui_big_button_up = 2131232133;
        public static final int wui_blick_drawable = 2131232134;
        public static final int wui_button_back = 2131232135;
        public static final int wui_button_eng = 2131232136;
        public static final int wui_button_menu_down = 2131232137;
        public static final int wui_button_menu_up = 2131232138;
        public static final int wui_button_panel_background = 2131232139;
        public static final int wui_button_ring = 2131232140;
        public static final int wui_button_sound = 2131232141;
        public static final int wui_button_sound_off = 2131232142;
        public static final int wui_check_sound = 2131232143;
        public static final int wui_checkbox = 2131232144;
        public static final int wui_checkbox_off = 2131232145;
        public static final int wui_checkbox_on = 2131232146;
        public static final int wui_cube1 = 2131232147;
        public static final int wui_cube1_sm = 2131232148;
        public static final int wui_cube2 = 2131232149;
        public static final int wui_cube2_sm = 2131232150;
        public static final int wui_cube3 = 2131232151;
        public static final int wui_cube3_sm = 2131232152;
        public static final int wui_cube4 = 2131232153;
        public static final int wui_cube4_sm = 2131232154;
        public static final int wui_cube5 = 2131232155;
        public static final int wui_cube5_sm = 2131232156;
        public static final int wui_cube6 = 2131232157;
        public static final int wui_cube6_sm = 2131232158;
        public static final int wui_dialog_bg_tile = 2131232159;
        public static final int wui_edit_text = 2131232160;
        public static final int wui_eng_flasg = 2131232161;
        public static final int wui_icon_cancel = 2131232162;
        public static final int wui_icon_ok = 2131232163;
        public static final int wui_lang_background = 2131232164;
        public static final int wui_listview_divider = 2131232165;
        public static final int wui_listview_divider_tile4 = 2131232166;
        public static final int wui_med_menu_button_selector = 2131232167;
        public static final int wui_ornament_half = 2131232168;
        public static final int wui_pict_cup = 2131232169;
        public static final int wui_pict_rul = 2131232170;
        public static final int wui_pict_sett = 2131232171;
        public static final int wui_pict_stat = 2131232172;
        public static final int wui_pict_stat_cast = 2131232173;
        public static final int wui_pict_stat_clear = 2131232174;
        public static final int wui_play_act_2_players = 2131232175;
        public static final int wui_play_act_bot = 2131232176;
        public static final int wui_play_act_bt = 2131232177;
        public static final int wui_play_act_internet = 2131232178;
        public static final int wui_play_menu_line = 2131232179;
        public static final int wui_popup_shadow_low2 = 2131232180;
        public static final int wui_pref_border_angle = 2131232181;
        public static final int wui_pref_border_hor = 2131232182;
        public static final int wui_pref_border_hor_tile = 2131232183;
        public static final int wui_pref_border_ver_tile = 2131232184;
        public static final int wui_pref_border_vert = 2131232185;
        public static final int wui_radio_off2 = 2131232186;
        public static final int wui_radio_on2 = 2131232187;
        public static final int wui_radio_selector = 2131232188;
        public static final int wui_round_button = 2131232189;
        public static final int wui_round_button_down = 2131232190;
        public static final int wui_round_button_up = 2131232191;
        public static final int wui_rules_container = 2131232192;
        public static final int wui_rus_flag = 2131232193;
        public static final int wui_seeker = 2131232194;
        public static final int wui_selected_gray = 2131232195;
        public static final int wui_separator_hor = 2131232196;
        public static final int wui_settings_item = 2131232197;
        public static final int wui_settings_item_act2 = 2131232198;
        public static final int wui_slider = 2131232199;
        public static final int wui_slider_circle = 2131232200;
        public static final int wui_slider_fill = 2131232201;
        public static final int wui_spinner_active_item_tile = 2131232202;
        public static final int wui_spinner_background = 2131232203;
        public static final int wui_spinner_drop_icon = 2131232204;
        public static final int wui_spinner_dropdown_divider = 2131232205;
        public static final int wui_spinner_dropdown_item_divider2 = 2131232206;
        public static final int wui_spinner_item_active = 2131232207;
        public static final int wui_spinner_item_active_layers = 2131232208;
        public static final int wui_spinner_layers = 2131232209;
        public static final int wui_spinner_pressed = 2131232210;
        public static final int wui_spinner_selector = 2131232211;
        public static final int wui_start_act_achiev_icon = 2131232212;
        public static final int wui_start_activity_big_button = 2131232213;
        public static final int wui_start_activity_title = 2131232214;
        public static final int wui_stat_panel = 2131232215;
        public static final int wui_tab_selected = 2131232216;
        public static final int wui_textfield_default = 2131232217;
        public static final int wui_textfield_disabled = 2131232218;
        public static final int wui_textfield_disabled_selected = 2131232219;
        public static final int wui_textfield_selected = 2131232220;
        public static final int wui_title_text_pattern = 2131232221;
        public static final int wui_warning_icon = 2131232222;

        private drawable() {
        }
    }

    public static final class font {
        public static final int alfa_slab_one = 2131296256;
        public static final int cyrillic_revue_normal = 2131296257;
        public static final int europe_italic = 2131296258;
        public static final int europe_normal = 2131296259;
        public static final int helvetica_normal = 2131296260;
        public static final int revue = 2131296270;

        private font() {
        }
    }

    public static final class id {
        public static final int dice_stat_reset = 2131362188;
        public static final int dice_stat_total = 2131362189;
        public static final int dice_stat_v1 = 2131362190;
        public static final int dice_stat_v2 = 2131362191;
        public static final int dice_stat_v3 = 2131362192;
        public static final int dice_stat_v4 = 2131362193;
        public static final int dice_stat_v5 = 2131362194;
        public static final int dice_stat_v6 = 2131362195;
        public static final int rules_activity_title = 2131363085;
        public static final int start_activity_achievs = 2131363169;
        public static final int start_activity_back = 2131363170;
        public static final int start_activity_button_panel = 2131363171;
        public static final int start_activity_button_play = 2131363172;
        public static final int start_activity_center_ornament_left = 2131363173;
        public static final int start_activity_center_ornament_right = 2131363174;
        public static final int start_activity_new_setting = 2131363175;
        public static final int start_activity_ornament_center_vertical = 2131363176;
        public static final int start_activity_ornament_horizont_center = 2131363177;
        public static final int start_activity_ornament_left = 2131363178;
        public static final int start_activity_ornament_right = 2131363179;
        public static final int start_activity_rules = 2131363180;
        public static final int start_activity_setting = 2131363181;
        public static final int start_activity_sound = 2131363182;
        public static final int start_activity_stats = 2131363183;
        public static final int start_activity_title = 2131363184;
        public static final int stat_activity_buttons_layout = 2131363185;
        public static final int stat_activity_clear = 2131363186;
        public static final int stat_activity_cup = 2131363187;
        public static final int stat_activity_dice_stat = 2131363188;
        public static final int stat_activity_games = 2131363189;
        public static final int stat_activity_loses = 2131363190;
        public static final int stat_activity_percent = 2131363191;
        public static final int stat_activity_wins = 2131363192;
        public static final int stat_activity_wins_home_mars = 2131363193;
        public static final int stat_activity_wins_in_pow = 2131363194;
        public static final int stat_activity_wins_koks = 2131363195;
        public static final int stat_activity_wins_mars = 2131363196;
        public static final int wood_ui_preference_categories = 2131363381;
        public static final int wood_ui_preference_categories_active = 2131363382;
        public static final int wood_ui_preference_fragment_content = 2131363383;
        public static final int wood_ui_preference_head_panel = 2131363384;
        public static final int wood_ui_preference_spinner = 2131363385;
        public static final int wood_ui_preference_value = 2131363386;
        public static final int wood_ui_spinner_item_divider = 2131363387;
        public static final int wui_alert_dialog_body = 2131363393;
        public static final int wui_alert_dialog_cancel = 2131363394;
        public static final int wui_alert_dialog_check = 2131363395;
        public static final int wui_alert_dialog_edit = 2131363396;
        public static final int wui_alert_dialog_ok = 2131363397;
        public static final int wui_alert_dialog_text = 2131363398;
        public static final int wui_alert_dialog_title = 2131363399;
        public static final int wui_dice_stat_chart = 2131363400;
        public static final int wui_dice_stat_grid = 2131363401;
        public static final int wui_play_activity_2_players = 2131363402;
        public static final int wui_play_activity_bot = 2131363403;
        public static final int wui_play_activity_bt = 2131363404;
        public static final int wui_play_activity_buttons_layout = 2131363405;
        public static final int wui_play_activity_internet = 2131363406;
        public static final int wui_rules_web_view = 2131363407;

        private id() {
        }
    }

    public static final class integer {
        public static final int wui_sw = 2131427415;

        private integer() {
        }
    }

    public static final class layout {
        public static final int preference_spinner_widget = 2131558861;
        public static final int preference_tab_layout = 2131558862;
        public static final int wui_alert_dialog_layot = 2131558895;
        public static final int wui_dice_stat_activity = 2131558896;
        public static final int wui_listpreferense_widget = 2131558897;
        public static final int wui_play_menu_layout = 2131558898;
        public static final int wui_rules_webview_layout = 2131558899;
        public static final int wui_spinner_item = 2131558900;
        public static final int wui_start_activity = 2131558901;
        public static final int wui_statistic_activity = 2131558902;

        private layout() {
        }
    }

    public static final class string {
        public static final int dice_stat_reset = 2131951980;
        public static final int dice_stat_reset_title = 2131951981;
        public static final int dice_stat_reset_warning = 2131951982;
        public static final int dice_stat_title = 2131951983;
        public static final int dice_stat_title_short = 2131951984;
        public static final int dice_stat_total = 2131951985;
        public static final int play_menu_one_player = 2131952430;
        public static final int play_menu_two_players = 2131952431;
        public static final int play_menu_two_via_bluetooth = 2131952432;
        public static final int play_menu_two_via_internet = 2131952433;
        public static final int stat_activity_clear = 2131952588;
        public static final int stat_activity_dice = 2131952589;
        public static final int stat_activity_home_mers_wons = 2131952590;
        public static final int stat_activity_koks_wins = 2131952591;
        public static final int stat_activity_loses = 2131952592;
        public static final int stat_activity_mars_wins = 2131952593;
        public static final int stat_activity_played = 2131952594;
        public static final int stat_activity_title = 2131952595;
        public static final int stat_activity_wins = 2131952596;
        public static final int stat_activity_wins_in_row = 2131952597;
        public static final int test_swdp = 2131952610;
        public static final int wui_settings_new = 2131952827;
        public static final int wui_start_activity_achieves = 2131952828;
        public static final int wui_start_activity_play = 2131952829;
        public static final int wui_start_activity_rules = 2131952830;
        public static final int wui_start_activity_settings = 2131952831;
        public static final int wui_start_activity_stats = 2131952832;

        private string() {
        }
    }

    public static final class style {
        public static final int AlertDialogTheme = 2132017154;
        public static final int AlertDialogTitleTextStyle = 2132017155;
        public static final int FullscreenActionBarStyle = 2132017509;
        public static final int GameRestActivityStyle = 2132017511;
        public static final int MyWindowTitleStyle = 2132017567;
        public static final int PreferenceSummaryStyle = 2132017611;
        public static final int RadioTextAppearance = 2132017617;
        public static final int SpinnerTextAppearanceStyle = 2132017699;
        public static final int StartMenuButton = 2132017700;
        public static final int WoodSpinnerItemStyle = 2132018437;
        public static final int WuiActivityStyle = 2132018438;
        public static final int WuiAlertButtonBorderlessStyle = 2132018439;
        public static final int WuiAlertButtonStyle = 2132018440;
        public static final int WuiAlertDialogStyle = 2132018441;
        public static final int WuiDialogTheme = 2132018442;
        public static final int WuiStartActivityTitle = 2132018443;
        public static final int WuiTitleBackgroundStyle = 2132018444;
        public static final int dice_stat_activity_icon = 2132018480;
        public static final int dice_stat_activity_value = 2132018481;
        public static final int dice_stat_cells = 2132018482;
        public static final int stat_activity_buttons = 2132018489;
        public static final int stat_activity_key = 2132018490;
        public static final int stat_activity_value = 2132018491;

        private style() {
        }
    }

    public static final class styleable {
        public static final int FancyTextView_emboss = 0;
        public static final int FancyTextView_embossAmbient = 1;
        public static final int FancyTextView_embossBlur = 2;
        public static final int FancyTextView_embossSpecular = 3;
        public static final int FancyTextView_embossX = 4;
        public static final int FancyTextView_embossY = 5;
        public static final int FancyTextView_embossZ = 6;
        public static final int FancyTextView_pressedOffsetX = 7;
        public static final int FancyTextView_pressedOffsetY = 8;
        public static final int FancyTextView_textPressedColor = 9;
        public static final int FancyTextView_textStrokeColor = 10;
        public static final int FancyTextView_textStrokeSize = 11;
        public static final int MyStyle_android_layout = 0;
        public static final int TitleView_innerShadowRadius = 0;
        public static final int TitleView_text = 1;
        public static final int TitleView_textColor = 2;
        public static final int TitleView_textSize = 3;
        public static final int TitleView_typeface = 4;
        public static final int TitleView_woodBackground = 5;
        public static final int[] FancyTextView = {R.attr.emboss, R.attr.embossAmbient, R.attr.embossBlur, R.attr.embossSpecular, R.attr.embossX, R.attr.embossY, R.attr.embossZ, R.attr.pressedOffsetX, R.attr.pressedOffsetY, R.attr.textPressedColor, R.attr.textStrokeColor, R.attr.textStrokeSize};
        public static final int[] MyStyle = {android.R.attr.layout};
        public static final int[] TitleView = {R.attr.innerShadowRadius, R.attr.text, R.attr.textColor, R.attr.textSize, R.attr.typeface, R.attr.woodBackground};

        private styleable() {
        }
    }

    private R() {
    }
}
