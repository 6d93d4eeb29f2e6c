/*
 * Holds integer identifiers for drawable resources as mutable public static fields that other code
 * reads through the class name, with no methods and no instance state. The 201 fields appear in
 * alphabetical order, and their values rise strictly with that order under the shared upper half
 * 0x7f08, so each value is distinct and none is zero. Unlike the animator holder, the lower halves
 * skip ahead in many places instead of stepping by one. A field's value therefore cannot be
 * computed from its position, and a value can only be matched to a name by comparing against each
 * field.
 */
package com.tortalix.libbase;

/**
 * Final and only privately constructible, so code refers to entries as static fields and never
 * through an object.
 */
public final class R$drawable {
  /**
   * The first run of consecutive values starts here. From this field through abc_vector_test the
   * lower half steps by one, from 0x0028 to 0x0076, which covers 79 fields. In decimal this first
   * value is 2131230760, that is 0x7f080000 (2131230720) plus 40.
   */
  public static int abc_ab_share_pack_mtrl_alpha = 0x7f080028;
  public static int abc_action_bar_item_background_material = 0x7f080029;
  public static int abc_btn_borderless_material = 0x7f08002a;
  public static int abc_btn_check_material = 0x7f08002b;
  public static int abc_btn_check_material_anim = 0x7f08002c;
  public static int abc_btn_check_to_on_mtrl_000 = 0x7f08002d;
  public static int abc_btn_check_to_on_mtrl_015 = 0x7f08002e;
  public static int abc_btn_colored_material = 0x7f08002f;
  public static int abc_btn_default_mtrl_shape = 0x7f080030;
  public static int abc_btn_radio_material = 0x7f080031;
  public static int abc_btn_radio_material_anim = 0x7f080032;
  public static int abc_btn_radio_to_on_mtrl_000 = 0x7f080033;
  public static int abc_btn_radio_to_on_mtrl_015 = 0x7f080034;
  public static int abc_btn_switch_to_on_mtrl_00001 = 0x7f080035;
  public static int abc_btn_switch_to_on_mtrl_00012 = 0x7f080036;
  public static int abc_cab_background_internal_bg = 0x7f080037;
  public static int abc_cab_background_top_material = 0x7f080038;
  public static int abc_cab_background_top_mtrl_alpha = 0x7f080039;
  public static int abc_control_background_material = 0x7f08003a;
  public static int abc_dialog_material_background = 0x7f08003b;
  public static int abc_edit_text_material = 0x7f08003c;
  public static int abc_ic_ab_back_material = 0x7f08003d;
  public static int abc_ic_arrow_drop_right_black_24dp = 0x7f08003e;
  public static int abc_ic_clear_material = 0x7f08003f;
  public static int abc_ic_commit_search_api_mtrl_alpha = 0x7f080040;
  public static int abc_ic_go_search_api_material = 0x7f080041;
  public static int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080042;
  public static int abc_ic_menu_cut_mtrl_alpha = 0x7f080043;
  public static int abc_ic_menu_overflow_material = 0x7f080044;
  public static int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080045;
  public static int abc_ic_menu_selectall_mtrl_alpha = 0x7f080046;
  public static int abc_ic_menu_share_mtrl_alpha = 0x7f080047;
  public static int abc_ic_search_api_material = 0x7f080048;
  public static int abc_ic_voice_search_api_material = 0x7f080049;
  public static int abc_item_background_holo_dark = 0x7f08004a;
  public static int abc_item_background_holo_light = 0x7f08004b;
  public static int abc_list_divider_material = 0x7f08004c;
  public static int abc_list_divider_mtrl_alpha = 0x7f08004d;
  public static int abc_list_focused_holo = 0x7f08004e;
  public static int abc_list_longpressed_holo = 0x7f08004f;
  public static int abc_list_pressed_holo_dark = 0x7f080050;
  public static int abc_list_pressed_holo_light = 0x7f080051;
  public static int abc_list_selector_background_transition_holo_dark = 0x7f080052;
  public static int abc_list_selector_background_transition_holo_light = 0x7f080053;
  public static int abc_list_selector_disabled_holo_dark = 0x7f080054;
  public static int abc_list_selector_disabled_holo_light = 0x7f080055;
  public static int abc_list_selector_holo_dark = 0x7f080056;
  public static int abc_list_selector_holo_light = 0x7f080057;
  public static int abc_menu_hardkey_panel_mtrl_mult = 0x7f080058;
  public static int abc_popup_background_mtrl_mult = 0x7f080059;
  public static int abc_ratingbar_indicator_material = 0x7f08005a;
  public static int abc_ratingbar_material = 0x7f08005b;
  public static int abc_ratingbar_small_material = 0x7f08005c;
  public static int abc_scrubber_control_off_mtrl_alpha = 0x7f08005d;
  public static int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08005e;
  public static int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08005f;
  public static int abc_scrubber_primary_mtrl_alpha = 0x7f080060;
  public static int abc_scrubber_track_mtrl_alpha = 0x7f080061;
  public static int abc_seekbar_thumb_material = 0x7f080062;
  public static int abc_seekbar_tick_mark_material = 0x7f080063;
  public static int abc_seekbar_track_material = 0x7f080064;
  public static int abc_spinner_mtrl_am_alpha = 0x7f080065;
  public static int abc_spinner_textfield_background_material = 0x7f080066;
  public static int abc_star_black_48dp = 0x7f080067;
  public static int abc_star_half_black_48dp = 0x7f080068;
  public static int abc_switch_thumb_material = 0x7f080069;
  public static int abc_switch_track_mtrl_alpha = 0x7f08006a;
  public static int abc_tab_indicator_material = 0x7f08006b;
  public static int abc_tab_indicator_mtrl_alpha = 0x7f08006c;
  public static int abc_text_cursor_material = 0x7f08006d;
  public static int abc_text_select_handle_left_mtrl = 0x7f08006e;
  public static int abc_text_select_handle_middle_mtrl = 0x7f08006f;
  public static int abc_text_select_handle_right_mtrl = 0x7f080070;
  public static int abc_textfield_activated_mtrl_alpha = 0x7f080071;
  public static int abc_textfield_default_mtrl_alpha = 0x7f080072;
  public static int abc_textfield_search_activated_mtrl_alpha = 0x7f080073;
  public static int abc_textfield_search_default_mtrl_alpha = 0x7f080074;
  public static int abc_textfield_search_material = 0x7f080075;
  public static int abc_vector_test = 0x7f080076;
  /**
   * The lower half moves from 0x0076 to 0x008f at this field, then steps by one through back at
   * 0x0091, and ordering stays strictly increasing across the jump.
   */
  public static int avd_hide_password = 0x7f08008f;
  public static int avd_show_password = 0x7f080090;
  public static int back = 0x7f080091;
  /**
   * This run covers 0x00a0 to 0x00a5 in six fields. The next field resumes at 0x00a7, two above
   * the last value here rather than one.
   */
  public static int brvah_sample_footer_loading = 0x7f0800a0;
  public static int brvah_sample_footer_loading_progress = 0x7f0800a1;
  public static int btn_checkbox_checked_mtrl = 0x7f0800a2;
  public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800a3;
  public static int btn_checkbox_unchecked_mtrl = 0x7f0800a4;
  public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800a5;
  public static int btn_radio_off_mtrl = 0x7f0800a7;
  public static int btn_radio_off_to_on_mtrl_animation = 0x7f0800a8;
  public static int btn_radio_on_mtrl = 0x7f0800a9;
  public static int btn_radio_on_to_off_mtrl_animation = 0x7f0800aa;
  /**
   * The next few values sit apart rather than in long runs: 0x00b7 alone, then 0x00c1 and 0x00c2
   * as a pair, then 0x00f2 through 0x00f6 as a block of five.
   */
  public static int card_black_bg = 0x7f0800b7;
  public static int chrysanthemum = 0x7f0800c1;
  public static int chrysanthemum_animate = 0x7f0800c2;
  public static int design_fab_background = 0x7f0800f2;
  public static int design_ic_visibility = 0x7f0800f3;
  public static int design_ic_visibility_off = 0x7f0800f4;
  public static int design_password_eye = 0x7f0800f5;
  public static int design_snackbar_background = 0x7f0800f6;
  /**
   * Because these fields are not final, each use is a plain run-time read rather than an inlined
   * constant, and none can label a switch case. A write to one field leaves every other field
   * unchanged.
   */
  public static int ic_arrow_back_black_24 = 0x7f08017d;
  public static int ic_arrow_down_24dp = 0x7f08017e;
  /**
   * The six call icons occupy 0x0181 through 0x0186 contiguously. ic_clear_black_24 continues at
   * 0x0188, two steps past the end of this run.
   */
  public static int ic_call_answer = 0x7f080181;
  public static int ic_call_answer_low = 0x7f080182;
  public static int ic_call_answer_video = 0x7f080183;
  public static int ic_call_answer_video_low = 0x7f080184;
  public static int ic_call_decline = 0x7f080185;
  public static int ic_call_decline_low = 0x7f080186;
  public static int ic_clear_black_24 = 0x7f080188;
  public static int ic_clock_black_24dp = 0x7f080189;
  public static int ic_keyboard_black_24dp = 0x7f08018d;
  /**
   * Seven chip and circle icons step by one from 0x018f to 0x0195, and ic_search_black_24 then
   * follows at 0x0197.
   */
  public static int ic_m3_chip_check = 0x7f08018f;
  public static int ic_m3_chip_checked_circle = 0x7f080190;
  public static int ic_m3_chip_close = 0x7f080191;
  public static int ic_mtrl_checked_circle = 0x7f080192;
  public static int ic_mtrl_chip_checked_black = 0x7f080193;
  public static int ic_mtrl_chip_checked_circle = 0x7f080194;
  public static int ic_mtrl_chip_close_circle = 0x7f080195;
  public static int ic_search_black_24 = 0x7f080197;
  /**
   * Eleven consecutive values, 0x01c9 to 0x01d3, cover the m3_ prefixed entries. They come after a
   * step of 0x32, which is 50, from ic_search_black_24 at 0x0197.
   */
  public static int m3_avd_hide_password = 0x7f0801c9;
  public static int m3_avd_show_password = 0x7f0801ca;
  public static int m3_bottom_sheet_drag_handle = 0x7f0801cb;
  public static int m3_password_eye = 0x7f0801cc;
  public static int m3_popupmenu_background_overlay = 0x7f0801cd;
  public static int m3_radiobutton_ripple = 0x7f0801ce;
  public static int m3_selection_control_ripple = 0x7f0801cf;
  public static int m3_tabs_background = 0x7f0801d0;
  public static int m3_tabs_line_indicator = 0x7f0801d1;
  public static int m3_tabs_rounded_line_indicator = 0x7f0801d2;
  public static int m3_tabs_transparent_background = 0x7f0801d3;
  /**
   * The material_ entries are contiguous from 0x01d9 to 0x01e2, ten fields in all.
   */
  public static int material_cursor_drawable = 0x7f0801d9;
  public static int material_ic_calendar_black_24dp = 0x7f0801da;
  public static int material_ic_clear_black_24dp = 0x7f0801db;
  public static int material_ic_edit_black_24dp = 0x7f0801dc;
  public static int material_ic_keyboard_arrow_left_black_24dp = 0x7f0801dd;
  public static int material_ic_keyboard_arrow_next_black_24dp = 0x7f0801de;
  public static int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0801df;
  public static int material_ic_keyboard_arrow_right_black_24dp = 0x7f0801e0;
  public static int material_ic_menu_arrow_down_black_24dp = 0x7f0801e1;
  public static int material_ic_menu_arrow_up_black_24dp = 0x7f0801e2;
  /**
   * The longest run in this class starts here, with 37 fields stepping by one from 0x01ec up to
   * mtrl_tabs_default_indicator at 0x0210. Within it, a value equals 0x7f0801ec plus the field's
   * offset from this one. For example, mtrl_switch_thumb is 24 fields later and holds 0x01ec +
   * 0x18 = 0x0204.
   */
  public static int mtrl_bottomsheet_drag_handle = 0x7f0801ec;
  public static int mtrl_checkbox_button = 0x7f0801ed;
  public static int mtrl_checkbox_button_checked_unchecked = 0x7f0801ee;
  public static int mtrl_checkbox_button_icon = 0x7f0801ef;
  public static int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f0801f0;
  public static int mtrl_checkbox_button_icon_checked_unchecked = 0x7f0801f1;
  public static int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f0801f2;
  public static int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f0801f3;
  public static int mtrl_checkbox_button_icon_unchecked_checked = 0x7f0801f4;
  public static int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f0801f5;
  public static int mtrl_checkbox_button_unchecked_checked = 0x7f0801f6;
  public static int mtrl_dialog_background = 0x7f0801f7;
  public static int mtrl_dropdown_arrow = 0x7f0801f8;
  public static int mtrl_ic_arrow_drop_down = 0x7f0801f9;
  public static int mtrl_ic_arrow_drop_up = 0x7f0801fa;
  public static int mtrl_ic_cancel = 0x7f0801fb;
  public static int mtrl_ic_check_mark = 0x7f0801fc;
  public static int mtrl_ic_checkbox_checked = 0x7f0801fd;
  public static int mtrl_ic_checkbox_unchecked = 0x7f0801fe;
  public static int mtrl_ic_error = 0x7f0801ff;
  public static int mtrl_ic_indeterminate = 0x7f080200;
  public static int mtrl_navigation_bar_item_background = 0x7f080201;
  public static int mtrl_popupmenu_background = 0x7f080202;
  public static int mtrl_popupmenu_background_overlay = 0x7f080203;
  public static int mtrl_switch_thumb = 0x7f080204;
  public static int mtrl_switch_thumb_checked = 0x7f080205;
  public static int mtrl_switch_thumb_checked_pressed = 0x7f080206;
  public static int mtrl_switch_thumb_checked_unchecked = 0x7f080207;
  public static int mtrl_switch_thumb_pressed = 0x7f080208;
  public static int mtrl_switch_thumb_pressed_checked = 0x7f080209;
  public static int mtrl_switch_thumb_pressed_unchecked = 0x7f08020a;
  public static int mtrl_switch_thumb_unchecked = 0x7f08020b;
  public static int mtrl_switch_thumb_unchecked_checked = 0x7f08020c;
  public static int mtrl_switch_thumb_unchecked_pressed = 0x7f08020d;
  public static int mtrl_switch_track = 0x7f08020e;
  public static int mtrl_switch_track_decoration = 0x7f08020f;
  public static int mtrl_tabs_default_indicator = 0x7f080210;
  /**
   * Stands alone at 0x0212, between the mtrl_ run ending at 0x0210 and the notification run
   * starting at 0x0218.
   */
  public static int navigation_empty_icon = 0x7f080212;
  /**
   * Thirteen notification entries run contiguously from 0x0218 to 0x0224.
   */
  public static int notification_action_background = 0x7f080218;
  public static int notification_bg = 0x7f080219;
  public static int notification_bg_low = 0x7f08021a;
  public static int notification_bg_low_normal = 0x7f08021b;
  public static int notification_bg_low_pressed = 0x7f08021c;
  public static int notification_bg_normal = 0x7f08021d;
  public static int notification_bg_normal_pressed = 0x7f08021e;
  public static int notification_icon_background = 0x7f08021f;
  public static int notification_oversize_large_icon_bg = 0x7f080220;
  public static int notification_template_icon_bg = 0x7f080221;
  public static int notification_template_icon_low_bg = 0x7f080222;
  public static int notification_tile_bg = 0x7f080223;
  public static int notify_panel_notification_icon_bg = 0x7f080224;
  /**
   * These two fields form a pair at 0x022c and 0x022d, the last values before the largest step in
   * the class.
   */
  public static int preference_list_divider_material = 0x7f08022c;
  public static int process_loading = 0x7f08022d;
  /**
   * This field shows why position and value diverge: it is the 194th field, yet its lower half is
   * 0x02c9, which is 713 in decimal. The difference comes from the steps before it, including one
   * of 0x9c, or 156, after process_loading at 0x022d.
   */
  public static int test_level_drawable = 0x7f0802c9;
  /**
   * Five toast entries run contiguously from 0x02cc to 0x02d0, and the two tooltip fields that
   * follow resume at 0x02d2.
   */
  public static int toast_bg = 0x7f0802cc;
  public static int toast_error = 0x7f0802cd;
  public static int toast_success = 0x7f0802ce;
  public static int toast_tip = 0x7f0802cf;
  public static int toast_warnning = 0x7f0802d0;
  /**
   * The final two fields hold the largest values in the class; 0x7f0802d3 is 2131231443 in
   * decimal.
   */
  public static int tooltip_frame_dark = 0x7f0802d2;
  public static int tooltip_frame_light = 0x7f0802d3;

  /**
   * Private so the class is never instantiated, and nothing in it calls this constructor.
   */
  private R$drawable() {}
}
