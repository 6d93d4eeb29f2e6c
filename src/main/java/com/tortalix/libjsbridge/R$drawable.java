/*
 * Maps drawable names to int identifiers through one public static int field per name, each set
 * once when the class is first initialised and then read by name. The class has no methods and no
 * instance state; these static fields are its only shared state, so every reader sees the same
 * values. The values rise strictly in the same alphabetical order as the field names, but not
 * always by one, so each identifier has to be read from its own field rather than computed from a
 * neighbour.
 */
package com.tortalix.libjsbridge;

/**
 * Declared final so no subclass can add entries or hide one of these fields behind a field of the
 * same name; code reaches a value only through a static reference to the field itself, for example
 * R$drawable.back, which reads 2131230865.
 */
public final class R$drawable {
    /**
     * Private and empty so no code outside the class can create an instance; every member is
     * static, so an instance would carry no data and no behaviour of its own.
     */
    private R$drawable() {
    }

    /**
     * Opens a run of 79 fields whose values are consecutive, from 2131230760 here to
     * abc_vector_test at 2131230838 (2131230838 - 2131230760 + 1 = 79). The fields are not final,
     * so they are not compile-time constants: they cannot be used as switch case labels, and a
     * comparison against them needs an if/else chain. They are also plain static variables, so an
     * assignment anywhere changes the value for every later reader; treat them as read-only. The
     * first read of any field runs the class initialiser, which sets all of them at once.
     */
    public static int abc_ab_share_pack_mtrl_alpha = 2131230760;
    public static int abc_action_bar_item_background_material = 2131230761;
    public static int abc_btn_borderless_material = 2131230762;
    public static int abc_btn_check_material = 2131230763;
    public static int abc_btn_check_material_anim = 2131230764;
    public static int abc_btn_check_to_on_mtrl_000 = 2131230765;
    public static int abc_btn_check_to_on_mtrl_015 = 2131230766;
    public static int abc_btn_colored_material = 2131230767;
    public static int abc_btn_default_mtrl_shape = 2131230768;
    public static int abc_btn_radio_material = 2131230769;
    public static int abc_btn_radio_material_anim = 2131230770;
    public static int abc_btn_radio_to_on_mtrl_000 = 2131230771;
    public static int abc_btn_radio_to_on_mtrl_015 = 2131230772;
    public static int abc_btn_switch_to_on_mtrl_00001 = 2131230773;
    public static int abc_btn_switch_to_on_mtrl_00012 = 2131230774;
    public static int abc_cab_background_internal_bg = 2131230775;
    public static int abc_cab_background_top_material = 2131230776;
    public static int abc_cab_background_top_mtrl_alpha = 2131230777;
    public static int abc_control_background_material = 2131230778;
    public static int abc_dialog_material_background = 2131230779;
    public static int abc_edit_text_material = 2131230780;
    public static int abc_ic_ab_back_material = 2131230781;
    public static int abc_ic_arrow_drop_right_black_24dp = 2131230782;
    public static int abc_ic_clear_material = 2131230783;
    public static int abc_ic_commit_search_api_mtrl_alpha = 2131230784;
    public static int abc_ic_go_search_api_material = 2131230785;
    public static int abc_ic_menu_copy_mtrl_am_alpha = 2131230786;
    public static int abc_ic_menu_cut_mtrl_alpha = 2131230787;
    public static int abc_ic_menu_overflow_material = 2131230788;
    public static int abc_ic_menu_paste_mtrl_am_alpha = 2131230789;
    public static int abc_ic_menu_selectall_mtrl_alpha = 2131230790;
    public static int abc_ic_menu_share_mtrl_alpha = 2131230791;
    public static int abc_ic_search_api_material = 2131230792;
    public static int abc_ic_voice_search_api_material = 2131230793;
    public static int abc_item_background_holo_dark = 2131230794;
    public static int abc_item_background_holo_light = 2131230795;
    public static int abc_list_divider_material = 2131230796;
    public static int abc_list_divider_mtrl_alpha = 2131230797;
    public static int abc_list_focused_holo = 2131230798;
    public static int abc_list_longpressed_holo = 2131230799;
    public static int abc_list_pressed_holo_dark = 2131230800;
    public static int abc_list_pressed_holo_light = 2131230801;
    public static int abc_list_selector_background_transition_holo_dark = 2131230802;
    public static int abc_list_selector_background_transition_holo_light = 2131230803;
    public static int abc_list_selector_disabled_holo_dark = 2131230804;
    public static int abc_list_selector_disabled_holo_light = 2131230805;
    public static int abc_list_selector_holo_dark = 2131230806;
    public static int abc_list_selector_holo_light = 2131230807;
    public static int abc_menu_hardkey_panel_mtrl_mult = 2131230808;
    public static int abc_popup_background_mtrl_mult = 2131230809;
    public static int abc_ratingbar_indicator_material = 2131230810;
    public static int abc_ratingbar_material = 2131230811;
    public static int abc_ratingbar_small_material = 2131230812;
    public static int abc_scrubber_control_off_mtrl_alpha = 2131230813;
    public static int abc_scrubber_control_to_pressed_mtrl_000 = 2131230814;
    public static int abc_scrubber_control_to_pressed_mtrl_005 = 2131230815;
    public static int abc_scrubber_primary_mtrl_alpha = 2131230816;
    public static int abc_scrubber_track_mtrl_alpha = 2131230817;
    public static int abc_seekbar_thumb_material = 2131230818;
    public static int abc_seekbar_tick_mark_material = 2131230819;
    public static int abc_seekbar_track_material = 2131230820;
    public static int abc_spinner_mtrl_am_alpha = 2131230821;
    public static int abc_spinner_textfield_background_material = 2131230822;
    public static int abc_star_black_48dp = 2131230823;
    public static int abc_star_half_black_48dp = 2131230824;
    public static int abc_switch_thumb_material = 2131230825;
    public static int abc_switch_track_mtrl_alpha = 2131230826;
    public static int abc_tab_indicator_material = 2131230827;
    public static int abc_tab_indicator_mtrl_alpha = 2131230828;
    public static int abc_text_cursor_material = 2131230829;
    public static int abc_text_select_handle_left_mtrl = 2131230830;
    public static int abc_text_select_handle_middle_mtrl = 2131230831;
    public static int abc_text_select_handle_right_mtrl = 2131230832;
    public static int abc_textfield_activated_mtrl_alpha = 2131230833;
    public static int abc_textfield_default_mtrl_alpha = 2131230834;
    public static int abc_textfield_search_activated_mtrl_alpha = 2131230835;
    public static int abc_textfield_search_default_mtrl_alpha = 2131230836;
    public static int abc_textfield_search_material = 2131230837;
    public static int abc_vector_test = 2131230838;
    /**
     * The values jump here: abc_vector_test holds 2131230838 and this field holds 2131230858, a
     * step of 20. An identifier therefore cannot be found by adding a fixed offset to the field
     * before it, even where the two names sit next to each other alphabetically.
     */
    public static int appbar_shadow = 2131230858;
    public static int audio_wave = 2131230860;
    public static int avd_hide_password = 2131230863;
    public static int avd_show_password = 2131230864;
    public static int back = 2131230865;
    public static int bg_bottom = 2131230867;
    /**
     * Another step larger than one: bg_bottom holds 2131230867 and bg_top holds 2131230875, a
     * difference of 8, although the two names differ only in their last word.
     */
    public static int bg_top = 2131230875;
    public static int bjca_coss_btn_bg = 2131230876;
    public static int bjca_coss_shape_white_bg = 2131230877;
    public static int blue_bg = 2131230878;
    public static int brvah_sample_footer_loading = 2131230880;
    public static int brvah_sample_footer_loading_progress = 2131230881;
    public static int btn_checkbox_checked_mtrl = 2131230882;
    public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230883;
    public static int btn_checkbox_unchecked_mtrl = 2131230884;
    public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230885;
    public static int btn_doodle = 2131230886;
    public static int btn_radio_off_mtrl = 2131230887;
    public static int btn_radio_off_to_on_mtrl_animation = 2131230888;
    public static int btn_radio_on_mtrl = 2131230889;
    public static int btn_radio_on_to_off_mtrl_animation = 2131230890;
    public static int button_bg = 2131230891;
    public static int button_bg_blue = 2131230892;
    public static int camera_change = 2131230896;
    public static int cancel = 2131230897;
    public static int cancel_select = 2131230898;
    public static int card_bg = 2131230900;
    public static int card_bg_speech_result = 2131230902;
    public static int card_black_bg = 2131230903;
    /**
     * card_black_bg holds 2131230903 and this field holds 2131230913, a step of 10; the next
     * field, chrysanthemum_animate, then follows at exactly one more, 2131230914.
     */
    public static int chrysanthemum = 2131230913;
    public static int chrysanthemum_animate = 2131230914;
    /**
     * Starts a run of 19 fields, common_full_open_on_phone through
     * common_google_signin_btn_text_light_normal_background, whose values are consecutive from
     * 2131230922 to 2131230940 (2131230940 - 2131230922 + 1 = 19).
     */
    public static int common_full_open_on_phone = 2131230922;
    public static int common_google_signin_btn_icon_dark = 2131230923;
    public static int common_google_signin_btn_icon_dark_focused = 2131230924;
    public static int common_google_signin_btn_icon_dark_normal = 2131230925;
    public static int common_google_signin_btn_icon_dark_normal_background = 2131230926;
    public static int common_google_signin_btn_icon_disabled = 2131230927;
    public static int common_google_signin_btn_icon_light = 2131230928;
    public static int common_google_signin_btn_icon_light_focused = 2131230929;
    public static int common_google_signin_btn_icon_light_normal = 2131230930;
    public static int common_google_signin_btn_icon_light_normal_background = 2131230931;
    public static int common_google_signin_btn_text_dark = 2131230932;
    public static int common_google_signin_btn_text_dark_focused = 2131230933;
    public static int common_google_signin_btn_text_dark_normal = 2131230934;
    public static int common_google_signin_btn_text_dark_normal_background = 2131230935;
    public static int common_google_signin_btn_text_disabled = 2131230936;
    public static int common_google_signin_btn_text_light = 2131230937;
    public static int common_google_signin_btn_text_light_focused = 2131230938;
    public static int common_google_signin_btn_text_light_normal = 2131230939;
    public static int common_google_signin_btn_text_light_normal_background = 2131230940;
    public static int cv_bg_material = 2131230943;
    public static int dash = 2131230944;
    /**
     * dash holds 2131230944 and this field 2131230957, a step of 13; the four
     * default_scroll_handle fields that follow run consecutively from 2131230957 to 2131230960.
     */
    public static int default_scroll_handle_bottom = 2131230957;
    public static int default_scroll_handle_left = 2131230958;
    public static int default_scroll_handle_right = 2131230959;
    public static int default_scroll_handle_top = 2131230960;
    public static int design_fab_background = 2131230962;
    public static int design_ic_visibility = 2131230963;
    public static int design_ic_visibility_off = 2131230964;
    public static int design_password_eye = 2131230965;
    public static int design_snackbar_background = 2131230966;
    public static int divider = 2131230970;
    /**
     * Starts a run of 39 fields sharing the dkplayer prefix whose values are consecutive,
     * 2131230971 through dkplayer_shape_status_view_btn at 2131231009 (2131231009 - 2131230971 + 1
     * = 39). The run crosses from 2131230999 at dkplayer_seekbar_thumb to 2131231000 at the next
     * field, a change only in decimal digits; the step is still one.
     */
    public static int dkplayer_battery_level = 2131230971;
    public static int dkplayer_ic_action_arrow_back = 2131230972;
    public static int dkplayer_ic_action_autorenew = 2131230973;
    public static int dkplayer_ic_action_battery = 2131230974;
    public static int dkplayer_ic_action_battery_10 = 2131230975;
    public static int dkplayer_ic_action_battery_20 = 2131230976;
    public static int dkplayer_ic_action_battery_30 = 2131230977;
    public static int dkplayer_ic_action_battery_40 = 2131230978;
    public static int dkplayer_ic_action_battery_50 = 2131230979;
    public static int dkplayer_ic_action_battery_60 = 2131230980;
    public static int dkplayer_ic_action_battery_70 = 2131230981;
    public static int dkplayer_ic_action_battery_80 = 2131230982;
    public static int dkplayer_ic_action_battery_90 = 2131230983;
    public static int dkplayer_ic_action_brightness = 2131230984;
    public static int dkplayer_ic_action_close = 2131230985;
    public static int dkplayer_ic_action_fast_forward = 2131230986;
    public static int dkplayer_ic_action_fast_rewind = 2131230987;
    public static int dkplayer_ic_action_fullscreen = 2131230988;
    public static int dkplayer_ic_action_fullscreen_exit = 2131230989;
    public static int dkplayer_ic_action_lock_close = 2131230990;
    public static int dkplayer_ic_action_lock_open = 2131230991;
    public static int dkplayer_ic_action_pause = 2131230992;
    public static int dkplayer_ic_action_play_arrow = 2131230993;
    public static int dkplayer_ic_action_replay = 2131230994;
    public static int dkplayer_ic_action_volume_off = 2131230995;
    public static int dkplayer_ic_action_volume_up = 2131230996;
    public static int dkplayer_layer_progress_bar = 2131230997;
    public static int dkplayer_progress_loading = 2131230998;
    public static int dkplayer_seekbar_thumb = 2131230999;
    public static int dkplayer_seekbar_thumb_normal = 2131231000;
    public static int dkplayer_seekbar_thumb_pressed = 2131231001;
    public static int dkplayer_selector_full_screen_button = 2131231002;
    public static int dkplayer_selector_lock_button = 2131231003;
    public static int dkplayer_selector_play_button = 2131231004;
    public static int dkplayer_shape_back_bg = 2131231005;
    public static int dkplayer_shape_play_bg = 2131231006;
    public static int dkplayer_shape_standard_controller_top_bg = 2131231007;
    public static int dkplayer_shape_stardard_controller_bottom_bg = 2131231008;
    public static int dkplayer_shape_status_view_btn = 2131231009;
    public static int doc_scan_capture_btn_bg = 2131231010;
    public static int enable_draw_bg = 2131231016;
    public static int error = 2131231017;
    public static int face_btn_capture_bg = 2131231019;
    public static int face_btn_transparent_bg = 2131231020;
    /**
     * The largest step in the class: face_btn_transparent_bg holds 2131231020 and footer_shadow
     * holds 2131231090, a difference of 70. No other pair of neighbouring fields here is further
     * apart.
     */
    public static int footer_shadow = 2131231090;
    public static int frame = 2131231091;
    public static int googleg_disabled_color_18 = 2131231094;
    public static int googleg_standard_color_18 = 2131231095;
    /**
     * googleg_standard_color_18 holds 2131231095 and this field 2131231101, a step of 6. The
     * fields with the ic_ prefix that follow are not consecutive among themselves: the values skip
     * 2131231104 between ic_back and ic_call_answer, 2131231115 between ic_close and
     * ic_face_guide, and 2131231126 between ic_mtrl_chip_close_circle and ic_search_black_24.
     */
    public static int ic_arrow_back_black_24 = 2131231101;
    public static int ic_arrow_down_24dp = 2131231102;
    public static int ic_back = 2131231103;
    /**
     * ic_back holds 2131231103 and this field 2131231105, a step of 2, which shows that a shared
     * name prefix does not guarantee consecutive values.
     */
    public static int ic_call_answer = 2131231105;
    public static int ic_call_answer_low = 2131231106;
    public static int ic_call_answer_video = 2131231107;
    public static int ic_call_answer_video_low = 2131231108;
    public static int ic_call_decline = 2131231109;
    public static int ic_call_decline_low = 2131231110;
    public static int ic_circle_round = 2131231111;
    public static int ic_clear_black_24 = 2131231112;
    public static int ic_clock_black_24dp = 2131231113;
    public static int ic_close = 2131231114;
    public static int ic_face_guide = 2131231116;
    public static int ic_keyboard_black_24dp = 2131231117;
    public static int ic_location = 2131231118;
    public static int ic_m3_chip_check = 2131231119;
    public static int ic_m3_chip_checked_circle = 2131231120;
    public static int ic_m3_chip_close = 2131231121;
    public static int ic_mtrl_checked_circle = 2131231122;
    public static int ic_mtrl_chip_checked_black = 2131231123;
    public static int ic_mtrl_chip_checked_circle = 2131231124;
    public static int ic_mtrl_chip_close_circle = 2131231125;
    public static int ic_search_black_24 = 2131231127;
    /**
     * images holds 2131231142, 15 above ic_search_black_24 at 2131231127, and the next field,
     * left_right_round, holds 2131231164, a further step of 22.
     */
    public static int images = 2131231142;
    public static int left_right_round = 2131231164;
    public static int light = 2131231167;
    public static int load_fail = 2131231169;
    public static int lock_select = 2131231172;
    public static int lock_unselect = 2131231173;
    /**
     * Starts a run of 11 fields with the m3_ prefix whose values are consecutive, 2131231177
     * through m3_tabs_transparent_background at 2131231187 (2131231187 - 2131231177 + 1 = 11).
     */
    public static int m3_avd_hide_password = 2131231177;
    public static int m3_avd_show_password = 2131231178;
    public static int m3_bottom_sheet_drag_handle = 2131231179;
    public static int m3_password_eye = 2131231180;
    public static int m3_popupmenu_background_overlay = 2131231181;
    public static int m3_radiobutton_ripple = 2131231182;
    public static int m3_selection_control_ripple = 2131231183;
    public static int m3_tabs_background = 2131231184;
    public static int m3_tabs_line_indicator = 2131231185;
    public static int m3_tabs_rounded_line_indicator = 2131231186;
    public static int m3_tabs_transparent_background = 2131231187;
    /**
     * Starts a run of 10 fields with the material_ prefix, consecutive from 2131231193 to
     * material_ic_menu_arrow_up_black_24dp at 2131231202; the step into the run from
     * m3_tabs_transparent_background at 2131231187 is 6.
     */
    public static int material_cursor_drawable = 2131231193;
    public static int material_ic_calendar_black_24dp = 2131231194;
    public static int material_ic_clear_black_24dp = 2131231195;
    public static int material_ic_edit_black_24dp = 2131231196;
    public static int material_ic_keyboard_arrow_left_black_24dp = 2131231197;
    public static int material_ic_keyboard_arrow_next_black_24dp = 2131231198;
    public static int material_ic_keyboard_arrow_previous_black_24dp = 2131231199;
    public static int material_ic_keyboard_arrow_right_black_24dp = 2131231200;
    public static int material_ic_menu_arrow_down_black_24dp = 2131231201;
    public static int material_ic_menu_arrow_up_black_24dp = 2131231202;
    public static int mic_float = 2131231207;
    /**
     * Starts a run of 37 fields with the mtrl_ prefix whose values are consecutive, 2131231212
     * through mtrl_tabs_default_indicator at 2131231248 (2131231248 - 2131231212 + 1 = 37);
     * mic_float just before it holds 2131231207, a step of 5.
     */
    public static int mtrl_bottomsheet_drag_handle = 2131231212;
    public static int mtrl_checkbox_button = 2131231213;
    public static int mtrl_checkbox_button_checked_unchecked = 2131231214;
    public static int mtrl_checkbox_button_icon = 2131231215;
    public static int mtrl_checkbox_button_icon_checked_indeterminate = 2131231216;
    public static int mtrl_checkbox_button_icon_checked_unchecked = 2131231217;
    public static int mtrl_checkbox_button_icon_indeterminate_checked = 2131231218;
    public static int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231219;
    public static int mtrl_checkbox_button_icon_unchecked_checked = 2131231220;
    public static int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231221;
    public static int mtrl_checkbox_button_unchecked_checked = 2131231222;
    public static int mtrl_dialog_background = 2131231223;
    public static int mtrl_dropdown_arrow = 2131231224;
    public static int mtrl_ic_arrow_drop_down = 2131231225;
    public static int mtrl_ic_arrow_drop_up = 2131231226;
    public static int mtrl_ic_cancel = 2131231227;
    public static int mtrl_ic_check_mark = 2131231228;
    public static int mtrl_ic_checkbox_checked = 2131231229;
    public static int mtrl_ic_checkbox_unchecked = 2131231230;
    public static int mtrl_ic_error = 2131231231;
    public static int mtrl_ic_indeterminate = 2131231232;
    public static int mtrl_navigation_bar_item_background = 2131231233;
    public static int mtrl_popupmenu_background = 2131231234;
    public static int mtrl_popupmenu_background_overlay = 2131231235;
    public static int mtrl_switch_thumb = 2131231236;
    public static int mtrl_switch_thumb_checked = 2131231237;
    public static int mtrl_switch_thumb_checked_pressed = 2131231238;
    public static int mtrl_switch_thumb_checked_unchecked = 2131231239;
    public static int mtrl_switch_thumb_pressed = 2131231240;
    public static int mtrl_switch_thumb_pressed_checked = 2131231241;
    public static int mtrl_switch_thumb_pressed_unchecked = 2131231242;
    public static int mtrl_switch_thumb_unchecked = 2131231243;
    public static int mtrl_switch_thumb_unchecked_checked = 2131231244;
    public static int mtrl_switch_thumb_unchecked_pressed = 2131231245;
    public static int mtrl_switch_track = 2131231246;
    public static int mtrl_switch_track_decoration = 2131231247;
    public static int mtrl_tabs_default_indicator = 2131231248;
    public static int navigation_empty_icon = 2131231250;
    /**
     * Starts a run of 13 fields, notification_action_background through
     * notify_panel_notification_icon_bg, consecutive from 2131231256 to 2131231268;
     * navigation_empty_icon before it holds 2131231250, a step of 6.
     */
    public static int notification_action_background = 2131231256;
    public static int notification_bg = 2131231257;
    public static int notification_bg_low = 2131231258;
    public static int notification_bg_low_normal = 2131231259;
    public static int notification_bg_low_pressed = 2131231260;
    public static int notification_bg_normal = 2131231261;
    public static int notification_bg_normal_pressed = 2131231262;
    public static int notification_icon_background = 2131231263;
    public static int notification_oversize_large_icon_bg = 2131231264;
    public static int notification_template_icon_bg = 2131231265;
    public static int notification_template_icon_low_bg = 2131231266;
    public static int notification_tile_bg = 2131231267;
    public static int notify_panel_notification_icon_bg = 2131231268;
    /**
     * Starts the longest consecutive run in the class: 65 fields from
     * preference_list_divider_material at 2131231276 through ps_view_press at 2131231340
     * (2131231340 - 2131231276 + 1 = 65), covering this field, process_loading, progress_anim and
     * every field with the ps_ prefix.
     */
    public static int preference_list_divider_material = 2131231276;
    public static int process_loading = 2131231277;
    public static int progress_anim = 2131231278;
    public static int ps_album_bg = 2131231279;
    public static int ps_anim_progress = 2131231280;
    public static int ps_audio_placeholder = 2131231281;
    public static int ps_btn_left_bottom_selector = 2131231282;
    public static int ps_btn_left_normal = 2131231283;
    public static int ps_btn_left_select = 2131231284;
    public static int ps_btn_right_bottom_selector = 2131231285;
    public static int ps_btn_right_normal = 2131231286;
    public static int ps_btn_right_select = 2131231287;
    public static int ps_btn_selector = 2131231288;
    public static int ps_cancel_default_bg = 2131231289;
    public static int ps_checkbox_selector = 2131231290;
    public static int ps_default_num_oval_normal = 2131231291;
    public static int ps_default_num_oval_selected = 2131231292;
    public static int ps_default_num_selector = 2131231293;
    public static int ps_dialog_loading_bg = 2131231294;
    public static int ps_dialog_shadow = 2131231295;
    public static int ps_gif_tag = 2131231296;
    public static int ps_ic_audio = 2131231297;
    public static int ps_ic_audio_placeholder = 2131231298;
    public static int ps_ic_audio_play = 2131231299;
    public static int ps_ic_audio_play_cover = 2131231300;
    public static int ps_ic_audio_stop = 2131231301;
    public static int ps_ic_back = 2131231302;
    public static int ps_ic_black_back = 2131231303;
    public static int ps_ic_camera = 2131231304;
    public static int ps_ic_default_arrow = 2131231305;
    public static int ps_ic_delete = 2131231306;
    public static int ps_ic_editor = 2131231307;
    public static int ps_ic_fast_play = 2131231308;
    public static int ps_ic_grey_arrow = 2131231309;
    public static int ps_ic_no_data = 2131231310;
    public static int ps_ic_normal = 2131231311;
    public static int ps_ic_normal_back = 2131231312;
    public static int ps_ic_placeholder = 2131231313;
    public static int ps_ic_preview_selected = 2131231314;
    public static int ps_ic_progress = 2131231315;
    public static int ps_ic_seek_bar_thumb = 2131231316;
    public static int ps_ic_selected = 2131231317;
    public static int ps_ic_shadow_bg = 2131231318;
    public static int ps_ic_slow_audio = 2131231319;
    public static int ps_ic_trans_1px = 2131231320;
    public static int ps_ic_video = 2131231321;
    public static int ps_ic_video_play = 2131231322;
    public static int ps_image_placeholder = 2131231323;
    public static int ps_item_select_bg = 2131231324;
    public static int ps_layer_progress = 2131231325;
    public static int ps_num_oval = 2131231326;
    public static int ps_orange_oval = 2131231327;
    public static int ps_original_checkbox = 2131231328;
    public static int ps_original_wechat_normal = 2131231329;
    public static int ps_original_wechat_selected = 2131231330;
    public static int ps_preview_checkbox_selector = 2131231331;
    public static int ps_preview_gallery_bg = 2131231332;
    public static int ps_preview_gallery_frame = 2131231333;
    public static int ps_seek_bar_thumb_normal = 2131231334;
    public static int ps_seek_bar_thumb_pressed = 2131231335;
    public static int ps_select_complete_bg = 2131231336;
    public static int ps_select_complete_normal_bg = 2131231337;
    public static int ps_transparent_space = 2131231338;
    public static int ps_view_normal = 2131231339;
    public static int ps_view_press = 2131231340;
    /**
     * ps_view_press holds 2131231340 and this field 2131231354, a step of 14 that ends the long
     * run above.
     */
    public static int right_arrow = 2131231354;
    /**
     * Starts a run of 22 fields, this one, scan_line and every field with the scankit_ prefix,
     * consecutive from 2131231358 to scankit_scan_tail at 2131231379 (2131231379 - 2131231358 + 1
     * = 22).
     */
    public static int scan_edit = 2131231358;
    public static int scan_line = 2131231359;
    public static int scankit_appbar_pressed_selected = 2131231360;
    public static int scankit_appbar_pressed_shape = 2131231361;
    public static int scankit_back = 2131231362;
    public static int scankit_dialog_bg = 2131231363;
    public static int scankit_divider_h = 2131231364;
    public static int scankit_flash_selected_selector2 = 2131231365;
    public static int scankit_flash_selector = 2131231366;
    public static int scankit_flashlight_layer_off = 2131231367;
    public static int scankit_flashlight_layer_on = 2131231368;
    public static int scankit_flashlight_off = 2131231369;
    public static int scankit_flashlight_on = 2131231370;
    public static int scankit_hivision_light = 2131231371;
    public static int scankit_ic_back = 2131231372;
    public static int scankit_ic_back_mirroring = 2131231373;
    public static int scankit_ic_light_off = 2131231374;
    public static int scankit_ic_light_on = 2131231375;
    public static int scankit_ic_photo = 2131231376;
    public static int scankit_photo = 2131231377;
    public static int scankit_scan_light = 2131231378;
    public static int scankit_scan_tail = 2131231379;
    /**
     * scankit_scan_tail holds 2131231379 and this field 2131231399, a step of 20. The fields with
     * the speech_ prefix are not consecutive: the values skip 2131231408 before speech_mic_ue and
     * 2131231410 before speech_radio.
     */
    public static int speech_1 = 2131231399;
    public static int speech_2 = 2131231400;
    public static int speech_ability_1 = 2131231401;
    public static int speech_ability_2 = 2131231402;
    public static int speech_bg = 2131231403;
    public static int speech_bg_1 = 2131231404;
    public static int speech_bg_2 = 2131231405;
    public static int speech_bg_3 = 2131231406;
    public static int speech_end = 2131231407;
    public static int speech_mic_ue = 2131231409;
    public static int speech_radio = 2131231411;
    public static int speech_submit = 2131231412;
    /**
     * The three fields from here run 2131231415, 2131231417 and 2131231421, steps of 2 and 4, so
     * even short stretches can skip values.
     */
    public static int start_video = 2131231415;
    public static int stop_video = 2131231417;
    public static int switch_camera = 2131231421;
    /**
     * switch_camera holds 2131231421 and this field 2131231433, a step of 12; theme_bg follows at
     * 2131231434 and toast_bg at 2131231436.
     */
    public static int test_level_drawable = 2131231433;
    public static int theme_bg = 2131231434;
    /**
     * Starts a run of five fields with the toast_ prefix, consecutive from 2131231436 to
     * toast_warnning at 2131231440, the name kept exactly as written.
     */
    public static int toast_bg = 2131231436;
    public static int toast_error = 2131231437;
    public static int toast_success = 2131231438;
    public static int toast_tip = 2131231439;
    public static int toast_warnning = 2131231440;
    public static int toolbar_round_bg = 2131231441;
    public static int tooltip_frame_dark = 2131231442;
    public static int tooltip_frame_light = 2131231443;
    /**
     * tooltip_frame_light holds 2131231443 and this field 2131231459, a step of 16; video_ok
     * follows at 2131231460 and wave at 2131231470, a further step of 10.
     */
    public static int video_cancel = 2131231459;
    public static int video_ok = 2131231460;
    public static int wave = 2131231470;
    public static int wave_gif = 2131231471;
    public static int white_bg = 2131231472;
    /**
     * The last and largest value. The class holds 411 fields, from 2131230760 to 2131231473, a
     * span of 714 values (2131231473 - 2131230760 + 1), so 303 values in that span match no field
     * here. An int lying between the first and last values is therefore not proof that it equals
     * one of these fields; compare it against the fields themselves.
     */
    public static int white_rectangle = 2131231473;
}
