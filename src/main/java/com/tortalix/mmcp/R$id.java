/*
 * Maps each id name in the app to the integer the Android resource system assigns it, one public
 * static int per name, for any code that needs a view or resource id. Every value here shares the
 * upper half 0x7F09, so fields differ only in the low 16-bit entry index. That index starts at
 * 0x0000 with ALT and rises by one per name in the ASCII order of the names, not always in the
 * order the lines appear. The class keeps no other state, computes nothing and changes none of the
 * values. Callers read the fields statically and never build an instance.
 */
package com.tortalix.mmcp;

/**
 * Declared final, and the constructor at the end is private, so no code can subclass or
 * instantiate this holder and every field is read through the class itself. The fields are not
 * final, so they are not compile-time constants: reads happen at run time rather than being
 * inlined into callers, and Java rejects them as switch case labels.
 */
public final class R$id {
  /**
   * 2131296256 is 0x7F090000. In Android's 0xPPTTEEEE resource id layout that is package byte
   * 0x7F, type byte 0x09 and entry 0x0000, so ALT is entry zero of this type. Every later field
   * equals this base plus its entry index; for example, 2131296257 minus 2131296256 gives entry 1
   * for BOTTOM_END.
   */
  public static int ALT = 2131296256;

  /**
   * Entry 1 (0x7F090001). Names are ranked by character code, so the all-caps names come before
   * any lowercase-initial name because 'A' through 'Z' (65 to 90) sort below 'a' through 'z' (97
   * to 122).
   */
  public static int BOTTOM_END = 2131296257;

  public static int BOTTOM_START = 2131296258;

  /**
   * Entry 3 lands after BOTTOM_START at entry 2 because the second characters compare as 'O' (79)
   * against 'a' (97). The lowercase letter ranks higher, so the mixed-case name follows the
   * all-caps one.
   */
  public static int BaseQuickAdapter_databinding_support = 2131296259;

  public static int BaseQuickAdapter_dragging_support = 2131296260;

  public static int BaseQuickAdapter_swiping_support = 2131296261;

  public static int BaseQuickAdapter_viewholder_support = 2131296262;

  /**
   * CTRL is entry 7 (2131296263 minus 2131296256). Adding or removing any name that sorts before
   * it would shift this entry and every entry after it, so only the field name, never the literal
   * number, should be relied on across builds.
   */
  public static int CTRL = 2131296263;

  public static int FUNCTION = 2131296264;

  /**
   * Entry 9 follows FUNCTION at entry 8 because the second characters compare as 'U' (85) against
   * 'i' (105). Mixed-case names therefore trail all-caps names that share the same first letter.
   */
  public static int FixedBehind = 2131296265;

  public static int FixedFront = 2131296266;

  public static int META = 2131296267;

  /**
   * MatchLayout (entry 12) follows META (entry 11) because 'E' (69) ranks below 'a' (97). The
   * ordering is purely by character code, with no grouping by meaning.
   */
  public static int MatchLayout = 2131296268;

  public static int NO_DEBUG = 2131296269;

  public static int SHIFT = 2131296270;

  public static int SHOW_ALL = 2131296271;

  public static int SHOW_PATH = 2131296272;

  public static int SHOW_PROGRESS = 2131296273;

  public static int SYM = 2131296274;

  /**
   * Scale is entry 19 (0x7F090013). The lowercase field scale further down is entry 907, a
   * separate id. Java names are case-sensitive, so choosing the wrong spelling addresses a
   * different id, and a view lookup with it finds nothing unless a view carries that id.
   */
  public static int Scale = 2131296275;

  public static int TOP_END = 2131296276;

  public static int TOP_START = 2131296277;

  /**
   * Translate is entry 22 (0x7F090016), the highest entry among the capital-initial names in this
   * run. The next entry, 23, goes to a_root, where lowercase names begin.
   */
  public static int Translate = 2131296278;

  /**
   * a_root takes entry 23, ahead of accelerate at 24, because the second characters compare as '_'
   * (95) against 'c' (99). An underscore ranks above uppercase letters and digits but below every
   * lowercase letter.
   */
  public static int a_root = 2131296279;

  public static int accelerate = 2131296280;

  public static int accessibility_action_clickable_span = 2131296281;

  /**
   * The 32 fields accessibility_custom_action_0 through _31 take entries 26 through 57 (2131296282
   * to 2131296313) in string order rather than numeric order. Their entry therefore cannot be
   * computed as 26 plus the suffix; read the field itself.
   */
  public static int accessibility_custom_action_0 = 2131296282;

  public static int accessibility_custom_action_1 = 2131296283;

  /**
   * Suffix 10 is entry 28, directly after suffix 1 at entry 27. The shorter string "1" is a prefix
   * of "10" and sorts first, and "10" then sorts before "2" because '1' (49) ranks below '2' (50).
   */
  public static int accessibility_custom_action_10 = 2131296284;

  public static int accessibility_custom_action_11 = 2131296285;

  public static int accessibility_custom_action_12 = 2131296286;

  public static int accessibility_custom_action_13 = 2131296287;

  public static int accessibility_custom_action_14 = 2131296288;

  public static int accessibility_custom_action_15 = 2131296289;

  public static int accessibility_custom_action_16 = 2131296290;

  public static int accessibility_custom_action_17 = 2131296291;

  public static int accessibility_custom_action_18 = 2131296292;

  public static int accessibility_custom_action_19 = 2131296293;

  /**
   * Suffix 2 is entry 38 (2131296294), reached only after the ten names _1 and _10 through _19
   * have taken entries 27 to 37. This is the same string-order effect seen at suffix 10.
   */
  public static int accessibility_custom_action_2 = 2131296294;

  public static int accessibility_custom_action_20 = 2131296295;

  public static int accessibility_custom_action_21 = 2131296296;

  public static int accessibility_custom_action_22 = 2131296297;

  public static int accessibility_custom_action_23 = 2131296298;

  public static int accessibility_custom_action_24 = 2131296299;

  public static int accessibility_custom_action_25 = 2131296300;

  public static int accessibility_custom_action_26 = 2131296301;

  public static int accessibility_custom_action_27 = 2131296302;

  public static int accessibility_custom_action_28 = 2131296303;

  public static int accessibility_custom_action_29 = 2131296304;

  public static int accessibility_custom_action_3 = 2131296305;

  public static int accessibility_custom_action_30 = 2131296306;

  public static int accessibility_custom_action_31 = 2131296307;

  public static int accessibility_custom_action_4 = 2131296308;

  public static int accessibility_custom_action_5 = 2131296309;

  public static int accessibility_custom_action_6 = 2131296310;

  public static int accessibility_custom_action_7 = 2131296311;

  public static int accessibility_custom_action_8 = 2131296312;

  /**
   * Suffix 9 is entry 57 (0x7F090039), the last of the 32-name run. actionDown follows at entry 58
   * because "acti" ranks above "acce" at the fourth character, 't' (116) against 'c' (99).
   */
  public static int accessibility_custom_action_9 = 2131296313;

  /**
   * actionDown (58), actionDownUp (59) and actionUp (60) precede action_bar (61). Uppercase 'D'
   * (68) and 'U' (85) rank below '_' (95) at the seventh character.
   */
  public static int actionDown = 2131296314;

  public static int actionDownUp = 2131296315;

  public static int actionUp = 2131296316;

  /**
   * Entry 61, so the full value is 0x7F09003D. Its hex form and the decimal 2131296317 are the
   * same int. Either can be compared with an id printed from the running app to confirm which
   * field it came from.
   */
  public static int action_bar = 2131296317;

  public static int action_bar_activity_content = 2131296318;

  public static int action_bar_container = 2131296319;

  public static int action_bar_root = 2131296320;

  public static int action_bar_spinner = 2131296321;

  public static int action_bar_subtitle = 2131296322;

  public static int action_bar_title = 2131296323;

  public static int action_button = 2131296324;

  public static int action_container = 2131296325;

  public static int action_context_bar = 2131296326;

  public static int action_divider = 2131296327;

  public static int action_image = 2131296328;

  public static int action_menu_divider = 2131296329;

  public static int action_menu_presenter = 2131296330;

  public static int action_mode_bar = 2131296331;

  public static int action_mode_bar_stub = 2131296332;

  public static int action_mode_close_button = 2131296333;

  /**
   * action_settings is entry 78 (2131296334 minus 2131296256). It sits among the action_ names
   * because they all share the seven-character prefix "action_" and are then ranked by their
   * remaining letters.
   */
  public static int action_settings = 2131296334;

  public static int action_text = 2131296335;

  public static int actionbarLayoutId = 2131296336;

  public static int actions = 2131296337;

  public static int activity_chooser_view_content = 2131296338;

  public static int activity_container = 2131296339;

  public static int ad_iv = 2131296340;

  public static int add = 2131296341;

  public static int add_device = 2131296342;

  public static int adjacent = 2131296343;

  public static int adjust_height = 2131296344;

  public static int adjust_width = 2131296345;

  public static int alertTitle = 2131296346;

  public static int aligned = 2131296347;

  public static int all = 2131296348;

  public static int allStates = 2131296349;

  public static int always = 2131296350;

  public static int alwaysAllow = 2131296351;

  public static int alwaysDisallow = 2131296352;

  public static int androidx_window_activity_scope = 2131296353;

  public static int animateToEnd = 2131296354;

  public static int animateToStart = 2131296355;

  public static int antiClockwise = 2131296356;

  public static int anticipate = 2131296357;

  public static int any = 2131296358;

  public static int app_desc = 2131296359;

  public static int app_name = 2131296360;

  public static int app_state = 2131296361;

  public static int appbar_elevation = 2131296362;

  public static int appbar_lay = 2131296363;

  public static int appliance = 2131296364;

  public static int arc = 2131296365;

  public static int arrow = 2131296366;

  public static int asConfigured = 2131296367;

  public static int async = 2131296368;

  public static int audio_iv = 2131296369;

  public static int audio_tv = 2131296370;

  public static int auto = 2131296371;

  public static int autoComplete = 2131296372;

  public static int autoCompleteToEnd = 2131296373;

  public static int autoCompleteToStart = 2131296374;

  public static int auto_focus = 2131296375;

  public static int back = 2131296376;

  public static int back_icon = 2131296377;

  public static int back_img_in = 2131296378;

  public static int back_layout = 2131296379;

  public static int back_layout_landscape = 2131296380;

  /**
   * banner is entry 125 (0x7F09007D). The longer names banner_content, banner_data_key and
   * banner_pos_key follow at 126 to 128, because a string that is a prefix of another always sorts
   * first.
   */
  public static int banner = 2131296381;

  public static int banner_content = 2131296382;

  public static int banner_data_key = 2131296383;

  public static int banner_pos_key = 2131296384;

  public static int barrier = 2131296385;

  public static int baseline = 2131296386;

  public static int beginOnFirstDraw = 2131296387;

  public static int beginning = 2131296388;

  public static int bestChoice = 2131296389;

  public static int bg = 2131296390;

  public static int bg_view = 2131296391;

  public static int blocking = 2131296392;

  public static int board = 2131296393;

  public static int both_month_week_view = 2131296394;

  public static int bottom = 2131296395;

  /**
   * bottomActionBar is entry 140 and bottom_action_bar is entry 142, with bottomToTop at 141
   * between them. The two similar-looking names are distinct ids, and the camel-case forms sort
   * first because 'A' and 'T' rank below '_'.
   */
  public static int bottomActionBar = 2131296396;

  public static int bottomToTop = 2131296397;

  public static int bottom_action_bar = 2131296398;

  public static int bottom_bar = 2131296399;

  public static int bottom_container = 2131296400;

  public static int bottom_line = 2131296401;

  public static int bottom_nar_bar = 2131296402;

  public static int bottom_progress = 2131296403;

  public static int bounce = 2131296404;

  public static int bounceBoth = 2131296405;

  public static int bounceEnd = 2131296406;

  public static int bounceStart = 2131296407;

  public static int bs_root = 2131296408;

  /**
   * btnCapture (entry 153) and the other btn-prefixed camel-case names run before btn_cancel
   * (entry 159). The fourth character is uppercase in one group and '_' in the other, and
   * uppercase ranks lower.
   */
  public static int btnCapture = 2131296409;

  public static int btnCheck = 2131296410;

  public static int btnConfirm = 2131296411;

  public static int btnDone = 2131296412;

  public static int btnOk = 2131296413;

  public static int btnRetake = 2131296414;

  /**
   * btn_cancel is entry 159 and btn_ok is entry 166. Because these fields are not final, Java will
   * not accept them as case labels, so code choosing between them by id has to compare with
   * if/else or equals checks instead of a switch.
   */
  public static int btn_cancel = 2131296415;

  public static int btn_clip = 2131296416;

  public static int btn_commit = 2131296417;

  public static int btn_confirm = 2131296418;

  public static int btn_countdown = 2131296419;

  public static int btn_modify_face = 2131296420;

  public static int btn_no = 2131296421;

  public static int btn_ok = 2131296422;

  public static int btn_one = 2131296423;

  public static int btn_parent_view = 2131296424;

  public static int btn_submit = 2131296425;

  public static int btn_text = 2131296426;

  public static int btn_two = 2131296427;

  public static int btn_undo = 2131296428;

  public static int btn_yes = 2131296429;

  public static int bunk = 2131296430;

  public static int buttonPanel = 2131296431;

  public static int button_ll = 2131296432;

  /**
   * cView is entry 177 (0x7F0900B1) and precedes c_version at 178. At the second character, 'V'
   * (86) ranks below '_' (95).
   */
  public static int cView = 2131296433;

  public static int c_version = 2131296434;

  public static int ca_login2_tv = 2131296435;

  public static int ca_submit_tv = 2131296436;

  public static int cache_measures = 2131296437;

  public static int calendarLayout = 2131296438;

  public static int calendarView = 2131296439;

  public static int calender_ll = 2131296440;

  public static int calender_title = 2131296441;

  public static int call = 2131296442;

  public static int callMeasure = 2131296443;

  public static int cameraContainer = 2131296444;

  public static int camera_cancel = 2131296445;

  public static int camera_holder = 2131296446;

  public static int camera_ok = 2131296447;

  public static int cancel = 2131296448;

  public static int cancel_button = 2131296449;

  public static int card = 2131296450;

  public static int card_banner = 2131296451;

  public static int carryVelocity = 2131296452;

  public static int cb_original = 2131296453;

  /**
   * center is entry 198 (2131296454). center_container, center_horizontal and center_vertical, at
   * 201 to 203, come after centerCrop and centerInside at 199 and 200, again because uppercase
   * letters rank below the underscore.
   */
  public static int center = 2131296454;

  public static int centerCrop = 2131296455;

  public static int centerInside = 2131296456;

  public static int center_container = 2131296457;

  public static int center_horizontal = 2131296458;

  public static int center_vertical = 2131296459;

  public static int cg_colors = 2131296460;

  public static int chain = 2131296461;

  public static int chain2 = 2131296462;

  public static int chains = 2131296463;

  public static int change_ll = 2131296464;

  public static int change_tv = 2131296465;

  public static int channel_tv = 2131296466;

  public static int check_privacy = 2131296467;

  public static int check_pwd = 2131296468;

  public static int check_pwd_tv = 2131296469;

  public static int checkbox = 2131296470;

  public static int checked = 2131296471;

  public static int chronometer = 2131296472;

  public static int circle_center = 2131296473;

  public static int classic = 2131296474;

  public static int clear = 2131296475;

  public static int clear_bt = 2131296476;

  public static int clear_text = 2131296477;

  public static int clear_tv = 2131296478;

  public static int clip_horizontal = 2131296479;

  public static int clip_vertical = 2131296480;

  public static int clockwise = 2131296481;

  public static int close = 2131296482;

  public static int close_icon = 2131296483;

  public static int closest = 2131296484;

  public static int cloud_auth = 2131296485;

  public static int cloud_cb = 2131296486;

  public static int cloud_ctv = 2131296487;

  public static int code_ev = 2131296488;

  public static int code_login_tv = 2131296489;

  public static int code_tv = 2131296490;

  public static int collapseActionView = 2131296491;

  public static int color_display = 2131296492;

  public static int colors_recycler_view = 2131296493;

  public static int compare = 2131296494;

  public static int compatible = 2131296495;

  public static int complete_container = 2131296496;

  public static int compress = 2131296497;

  public static int config_tv = 2131296498;

  public static int confirm_button = 2131296499;

  public static int confirm_buttons = 2131296500;

  public static int connect = 2131296501;

  public static int constraint = 2131296502;

  /**
   * container is entry 247 (0x7F0900F7) and content is entry 248. The names share "cont" and then
   * split at 'a' (97) against 'e' (101), which settles the order.
   */
  public static int container = 2131296503;

  public static int content = 2131296504;

  public static int contentLayout = 2131296505;

  public static int contentPanel = 2131296506;

  public static int content_bg = 2131296507;

  public static int content_view = 2131296508;

  public static int contiguous = 2131296509;

  public static int continuousVelocity = 2131296510;

  public static int controll_ll = 2131296511;

  public static int coordinator = 2131296512;

  public static int cos = 2131296513;

  public static int count = 2131296514;

  public static int countdown_container = 2131296515;

  public static int counterclockwise = 2131296516;

  public static int cradle = 2131296517;

  public static int crash_title = 2131296518;

  public static int curr_time = 2131296519;

  public static int currentState = 2131296520;

  public static int current_tv = 2131296521;

  public static int custom = 2131296522;

  public static int customPanel = 2131296523;

  public static int custom_bar = 2131296524;

  public static int cut = 2131296525;

  public static int dark = 2131296526;

  public static int dash = 2131296527;

  public static int dataBinding = 2131296528;

  public static int date = 2131296529;

  public static int date_picker_actions = 2131296530;

  public static int date_title = 2131296531;

  public static int dater = 2131296532;

  public static int datetime = 2131296533;

  public static int dec = 2131296534;

  public static int decelerate = 2131296535;

  public static int decelerateAndComplete = 2131296536;

  public static int decor_content_parent = 2131296537;

  public static int default_activity_button = 2131296538;

  public static int default_mode = 2131296539;

  public static int delete = 2131296540;

  public static int deltaRelative = 2131296541;

  public static int dependency_ordering = 2131296542;

  public static int dept_name = 2131296543;

  public static int design_bottom_sheet = 2131296544;

  public static int design_menu_item_action_area = 2131296545;

  public static int design_menu_item_action_area_stub = 2131296546;

  public static int design_menu_item_text = 2131296547;

  public static int design_navigation_view = 2131296548;

  public static int device_bg = 2131296549;

  public static int device_id = 2131296550;

  public static int device_ig = 2131296551;

  public static int device_info_list = 2131296552;

  public static int device_name = 2131296553;

  public static int device_status = 2131296554;

  /**
   * dialog_button is entry 299 (0x7F09012B). Entries past 255 need a second hex digit pair in the
   * low half, but the value is still base plus index: 2131296256 plus 299 gives 2131296555.
   */
  public static int dialog_button = 2131296555;

  public static int dialog_button_negative = 2131296556;

  public static int dialog_button_neutral = 2131296557;

  public static int dialog_button_positive = 2131296558;

  public static int dialog_message = 2131296559;

  public static int dialog_negative = 2131296560;

  public static int dialog_positive = 2131296561;

  public static int dialog_sure_btn = 2131296562;

  /**
   * dialog_tilte is entry 307 and dialog_title, on the next line, is entry 308. Both names exist
   * as separate fields with separate ids, so code and layouts must use the same spelling to refer
   * to the same view.
   */
  public static int dialog_tilte = 2131296563;

  public static int dialog_title = 2131296564;

  public static int dimensions = 2131296565;

  public static int direct = 2131296566;

  public static int disableHome = 2131296567;

  public static int disableIntraAutoTransition = 2131296568;

  public static int disablePostScroll = 2131296569;

  public static int disableScroll = 2131296570;

  public static int disabled = 2131296571;

  public static int disjoint = 2131296572;

  public static int divider = 2131296573;

  public static int document_tv = 2131296574;

  public static int dragAnticlockwise = 2131296575;

  public static int dragClockwise = 2131296576;

  public static int dragDown = 2131296577;

  public static int dragEnd = 2131296578;

  public static int dragLeft = 2131296579;

  public static int dragRight = 2131296580;

  public static int dragStart = 2131296581;

  public static int dragUp = 2131296582;

  public static int drag_fr = 2131296583;

  public static int draggable = 2131296584;

  public static int drawer = 2131296585;

  public static int dropdown_menu = 2131296586;

  public static int easeIn = 2131296587;

  public static int easeInOut = 2131296588;

  public static int easeOut = 2131296589;

  public static int east = 2131296590;

  public static int edge = 2131296591;

  public static int edit = 2131296592;

  public static int edit_query = 2131296593;

  public static int edit_text_id = 2131296594;

  public static int elastic = 2131296595;

  public static int em_bigview_TextView = 2131296596;

  public static int em_bigview_imageView = 2131296597;

  public static int em_notification_content = 2131296598;

  public static int em_notification_date = 2131296599;

  public static int em_notification_icon = 2131296600;

  public static int em_notification_style = 2131296601;

  public static int em_notification_title = 2131296602;

  public static int embed = 2131296603;

  public static int emp_no = 2131296604;

  public static int empty_view = 2131296605;

  public static int enable_bg_btn = 2131296606;

  public static int enable_service_text = 2131296607;

  /**
   * end is entry 352 (0x7F090160). The next three lines are not in value order: end_space is 354,
   * end_tag_tv is 355, and endToStart, listed after them, is 353.
   */
  public static int end = 2131296608;

  public static int end_space = 2131296610;

  public static int end_tag_tv = 2131296611;

  /**
   * Listed last of the end names, yet its value 2131296609 is entry 353, between end (352) and
   * end_space (354). 'T' (84) ranks below '_' (95). Adjacent lines in this file therefore do not
   * always hold adjacent ids, so no id should be derived by adding to a neighbour's value.
   */
  public static int endToStart = 2131296609;

  public static int enterAlways = 2131296612;

  public static int enterAlwaysCollapsed = 2131296613;

  public static int error_iv = 2131296614;

  public static int error_ll = 2131296615;

  public static int error_tv = 2131296616;

  public static int et_content = 2131296617;

  public static int et_idno = 2131296618;

  public static int et_name = 2131296619;

  public static int et_new_pin = 2131296620;

  public static int et_new_pin2 = 2131296621;

  public static int et_old_pin = 2131296622;

  public static int et_pswd = 2131296623;

  public static int et_pswd2 = 2131296624;

  public static int et_text = 2131296625;

  public static int exit = 2131296626;

  public static int exitUntilCollapsed = 2131296627;

  public static int expand = 2131296628;

  public static int expand_activities_button = 2131296629;

  public static int expanded_menu = 2131296630;

  public static int extension_layout = 2131296631;

  public static int f_pwd_tv = 2131296632;

  public static int fade = 2131296633;

  public static int fast_error_handle_layout = 2131296634;

  public static int fast_error_handle_message = 2131296635;

  public static int fast_error_handle_retry = 2131296636;

  public static int fast_loading_layout = 2131296637;

  public static int fast_overlay_handle_view = 2131296638;

  public static int fast_redo_undo_layout = 2131296639;

  public static int fast_room_controller = 2131296640;

  public static int fast_scenes_layout = 2131296641;

  public static int fast_toolbox_layout = 2131296642;

  public static int fast_whiteboard_view = 2131296643;

  /**
   * fill is entry 388 (0x7F090184). fillCenter, fillEnd and fillStart at 389 to 391 precede
   * fill_horizontal at 392, matching the uppercase-before-underscore rule.
   */
  public static int fill = 2131296644;

  public static int fillCenter = 2131296645;

  public static int fillEnd = 2131296646;

  public static int fillStart = 2131296647;

  public static int fill_horizontal = 2131296648;

  public static int fill_nav = 2131296649;

  public static int fill_vertical = 2131296650;

  public static int filled = 2131296651;

  public static int filter_bt = 2131296652;

  public static int filter_ev = 2131296653;

  public static int fingerprint_description = 2131296654;

  public static int fingerprint_error = 2131296655;

  public static int fingerprint_icon = 2131296656;

  public static int fingerprint_subtitle = 2131296657;

  public static int first_day_of_month = 2131296658;

  public static int first_image = 2131296659;

  public static int fitCenter = 2131296660;

  public static int fitEnd = 2131296661;

  public static int fitStart = 2131296662;

  public static int fitToContents = 2131296663;

  public static int fitXY = 2131296664;

  public static int five = 2131296665;

  public static int fixed = 2131296666;

  public static int fl_big = 2131296667;

  public static int fl_small = 2131296668;

  public static int fl_small_audio_iv = 2131296669;

  public static int fl_small_name = 2131296670;

  public static int fl_submit_container = 2131296671;

  public static int flash_light_layout = 2131296672;

  public static int flash_light_ll = 2131296673;

  public static int flash_light_text = 2131296674;

  public static int flip = 2131296675;

  public static int floating = 2131296676;

  public static int flow_tv = 2131296677;

  public static int folder_list = 2131296678;

  public static int footer_container = 2131296679;

  public static int footer_content = 2131296680;

  public static int footer_elevation = 2131296681;

  public static int forever = 2131296682;

  public static int four = 2131296683;

  /**
   * fragment_container is entry 428 (0x7F0901AC), and fragment_container_view_tag follows at 429.
   * As a strict prefix, the shorter name is always ranked first.
   */
  public static int fragment_container = 2131296684;

  public static int fragment_container_view_tag = 2131296685;

  public static int frame = 2131296686;

  public static int frameContent = 2131296687;

  public static int frame_id = 2131296688;

  public static int frame_title = 2131296689;

  public static int front = 2131296690;

  public static int frost = 2131296691;

  public static int fullscreen = 2131296692;

  public static int fullscreen_header = 2131296693;

  public static int gallery_Layout = 2131296694;

  public static int gallery_Layout_landscape = 2131296695;

  public static int gesture_bg = 2131296696;

  public static int ghost_view = 2131296697;

  public static int ghost_view_holder = 2131296698;

  public static int gird_ll = 2131296699;

  public static int glide_custom_view_target_tag = 2131296700;

  public static int gone = 2131296701;

  public static int graph = 2131296702;

  public static int graph_wrap = 2131296703;

  public static int grid = 2131296704;

  public static int group_divider = 2131296705;

  public static int grouping = 2131296706;

  public static int groups = 2131296707;

  public static int guide = 2131296708;

  public static int guide_bg = 2131296709;

  public static int guide_bt = 2131296710;

  public static int guide_content = 2131296711;

  public static int guide_group = 2131296712;

  public static int guide_line = 2131296713;

  public static int guide_view = 2131296714;

  public static int guideline = 2131296715;

  public static int head_my = 2131296716;

  public static int header_container = 2131296717;

  public static int header_layout = 2131296718;

  public static int header_title = 2131296719;

  public static int hide_ime_id = 2131296720;

  public static int hideable = 2131296721;

  public static int home = 2131296722;

  public static int homeAsUp = 2131296723;

  public static int home_first = 2131296724;

  public static int home_tip = 2131296725;

  public static int honorRequest = 2131296726;

  /**
   * horizontal is entry 471 (0x7F0901D7) and horizontal_only is entry 472. Both share the type
   * byte 0x09 with every other field here, so only the low 16 bits tell them apart.
   */
  public static int horizontal = 2131296727;

  public static int horizontal_only = 2131296728;

  public static int hosp_name = 2131296729;

  public static int hosp_status = 2131296730;

  public static int hosp_tv = 2131296731;

  public static int hospital_itv = 2131296732;

  public static int hospital_iv = 2131296733;

  public static int hospital_ll = 2131296734;

  public static int hospital_tv = 2131296735;

  public static int hour_12_has_second = 2131296736;

  public static int hour_12_no_second = 2131296737;

  public static int hour_24_has_second = 2131296738;

  public static int hour_24_no_second = 2131296739;

  public static int ib_clip_cancel = 2131296740;

  public static int ib_clip_done = 2131296741;

  public static int ib_clip_rotate = 2131296742;

  public static int ic_close = 2131296743;

  public static int icon = 2131296744;

  public static int icon1 = 2131296745;

  public static int icon2 = 2131296746;

  public static int icon3 = 2131296747;

  public static int icon_edit = 2131296748;

  public static int icon_frame = 2131296749;

  public static int icon_group = 2131296750;

  public static int icon_mine = 2131296751;

  public static int icon_only = 2131296752;

  public static int ifRoom = 2131296753;

  public static int ignore = 2131296754;

  public static int ignoreRequest = 2131296755;

  /**
   * image is entry 500 (0x7F0901F4), imageView is 501, and imgView further down is 508. The three
   * are separate ids even though the names are close, so a lookup must use the exact field a
   * layout declared.
   */
  public static int image = 2131296756;

  public static int imageView = 2131296757;

  public static int image_canvas = 2131296758;

  public static int image_close = 2131296759;

  public static int image_only = 2131296760;

  public static int image_small = 2131296761;

  public static int images = 2131296762;

  public static int imgRichpushBtnBack = 2131296763;

  public static int imgView = 2131296764;

  public static int img_bottom_close = 2131296765;

  public static int img_btn = 2131296766;

  public static int img_top_close = 2131296767;

  public static int immediateStop = 2131296768;

  public static int included = 2131296769;

  public static int indeterminate = 2131296770;

  public static int info = 2131296771;

  public static int info_arrow = 2131296772;

  public static int info_icon = 2131296773;

  public static int info_tip = 2131296774;

  public static int info_value = 2131296775;

  public static int invisible = 2131296776;

  public static int invitation = 2131296777;

  public static int inward = 2131296778;

  public static int ip = 2131296779;

  public static int isClose = 2131296780;

  public static int is_ble = 2131296781;

  public static int is_large = 2131296782;

  public static int is_open_net = 2131296783;

  public static int is_pooling_container_tag = 2131296784;

  public static int is_remind = 2131296785;

  public static int italic = 2131296786;

  public static int item_rg = 2131296787;

  public static int item_surface = 2131296788;

  public static int item_text = 2131296789;

  public static int item_touch_helper_previous_elevation = 2131296790;

  public static int iv = 2131296791;

  public static int ivBack = 2131296792;

  public static int ivClose = 2131296793;

  public static int ivEditor = 2131296794;

  public static int ivFlash = 2131296795;

  public static int ivImage = 2131296796;

  public static int ivPicture = 2131296797;

  public static int ivPlay = 2131296798;

  public static int ivPreview = 2131296799;

  public static int ivScan = 2131296800;

  public static int ivSpeech = 2131296801;

  public static int ivThumbnail = 2131296802;

  public static int iv_app_icon = 2131296803;

  public static int iv_avatar = 2131296804;

  public static int iv_back = 2131296805;

  public static int iv_battery = 2131296806;

  public static int iv_bg = 2131296807;

  public static int iv_cancel = 2131296808;

  public static int iv_face_photo = 2131296809;

  public static int iv_icon = 2131296810;

  public static int iv_lock = 2131296811;

  public static int iv_play = 2131296812;

  public static int iv_play_back = 2131296813;

  public static int iv_play_fast = 2131296814;

  public static int iv_play_video = 2131296815;

  public static int iv_radio = 2131296816;

  public static int iv_refresh = 2131296817;

  public static int iv_replay = 2131296818;

  public static int iv_speech = 2131296819;

  public static int iv_tag = 2131296820;

  public static int jump = 2131296821;

  public static int jumpCut = 2131296822;

  public static int jumpToEnd = 2131296823;

  public static int jumpToStart = 2131296824;

  public static int labeled = 2131296825;

  public static int last_select_day = 2131296826;

  public static int last_select_day_ignore_current = 2131296827;

  /**
   * layout is entry 572 (0x7F09023C). layout_fr and layout_op_sub follow at 573 and 574, because
   * the bare prefix sorts before any longer name built on it.
   */
  public static int layout = 2131296828;

  public static int layout_fr = 2131296829;

  public static int layout_op_sub = 2131296830;

  public static int leave = 2131296831;

  public static int left = 2131296832;

  public static int leftToRight = 2131296833;

  public static int legacy = 2131296834;

  public static int light = 2131296835;

  public static int light_iv = 2131296836;

  public static int light_tv = 2131296837;

  public static int line = 2131296838;

  public static int line1 = 2131296839;

  public static int line3 = 2131296840;

  public static int line_picker = 2131296841;

  public static int linear = 2131296842;

  public static int list = 2131296843;

  public static int listMode = 2131296844;

  /**
   * listView is entry 589 and list_view is entry 593, with list_individual, list_item and
   * list_mine at 590 to 592 between them. The two spellings are unrelated ids.
   */
  public static int listView = 2131296845;

  public static int list_individual = 2131296846;

  public static int list_item = 2131296847;

  public static int list_mine = 2131296848;

  public static int list_view = 2131296849;

  public static int ll_info_container = 2131296850;

  public static int ll_new = 2131296851;

  public static int ll_old = 2131296852;

  public static int ll_pending_tip = 2131296853;

  public static int ll_play_menu = 2131296854;

  public static int ll_top = 2131296855;

  public static int ll_week = 2131296856;

  /**
   * loadMessage is entry 601 and load_message is entry 602. Like the other camel-case and
   * underscore pairs here, they are different ints, and a view tagged with one will not be found
   * by the other.
   */
  public static int loadMessage = 2131296857;

  public static int load_message = 2131296858;

  public static int load_more_load_complete_view = 2131296859;

  public static int load_more_load_end_view = 2131296860;

  public static int load_more_load_fail_view = 2131296861;

  public static int load_more_loading_view = 2131296862;

  public static int loading = 2131296863;

  public static int loading_1 = 2131296864;

  public static int loading_2 = 2131296865;

  public static int loading_bar = 2131296866;

  public static int loading_ll = 2131296867;

  public static int loading_progress = 2131296868;

  public static int loading_progress_bar = 2131296869;

  public static int loading_text = 2131296870;

  public static int local_video_view_container = 2131296871;

  public static int locale = 2131296872;

  public static int location = 2131296873;

  public static int lock = 2131296874;

  public static int log_switch = 2131296875;

  public static int login_by_dd_tv = 2131296876;

  public static int login_by_qywx_tv = 2131296877;

  public static int login_error = 2131296878;

  public static int login_other = 2131296879;

  public static int login_type_rg = 2131296880;

  public static int logo = 2131296881;

  public static int ltr = 2131296882;

  public static int m3_side_sheet = 2131296883;

  public static int magical = 2131296884;

  public static int main_layout = 2131296885;

  public static int main_speech = 2131296886;

  public static int main_title = 2131296887;

  public static int manufacturers = 2131296888;

  public static int margeview = 2131296889;

  public static int marquee = 2131296890;

  public static int masked = 2131296891;

  public static int match_constraint = 2131296892;

  public static int match_parent = 2131296893;

  /**
   * material_clock_display is entry 638 (2131296894 minus 2131296256), which is 0x27E, giving
   * 0x7F09027E. The next entry, material_clock_display_and_toggle, is 639, since a prefix name
   * always comes first.
   */
  public static int material_clock_display = 2131296894;

  public static int material_clock_display_and_toggle = 2131296895;

  public static int material_clock_face = 2131296896;

  public static int material_clock_hand = 2131296897;

  public static int material_clock_level = 2131296898;

  public static int material_clock_period_am_button = 2131296899;

  public static int material_clock_period_pm_button = 2131296900;

  public static int material_clock_period_toggle = 2131296901;

  public static int material_hour_text_input = 2131296902;

  public static int material_hour_tv = 2131296903;

  public static int material_label = 2131296904;

  public static int material_minute_text_input = 2131296905;

  public static int material_minute_tv = 2131296906;

  public static int material_textinput_timepicker = 2131296907;

  public static int material_timepicker_cancel_button = 2131296908;

  public static int material_timepicker_container = 2131296909;

  public static int material_timepicker_mode_button = 2131296910;

  public static int material_timepicker_ok_button = 2131296911;

  public static int material_timepicker_view = 2131296912;

  public static int material_value_index = 2131296913;

  public static int matrix = 2131296914;

  public static int meeting = 2131296915;

  public static int memorandum_content = 2131296916;

  public static int memorandum_ll = 2131296917;

  public static int menu_item_close = 2131296918;

  public static int message = 2131296919;

  public static int message_bt = 2131296920;

  public static int message_content = 2131296921;

  public static int message_icon = 2131296922;

  public static int message_ll = 2131296923;

  public static int message_text = 2131296924;

  public static int message_tv = 2131296925;

  public static int middle = 2131296926;

  public static int mini = 2131296927;

  public static int mini_icon = 2131296928;

  public static int mode_all = 2131296929;

  public static int mode_fix = 2131296930;

  public static int mode_only_current = 2131296931;

  public static int mon = 2131296932;

  public static int month_add = 2131296933;

  public static int month_day = 2131296934;

  public static int month_grid = 2131296935;

  public static int month_minus = 2131296936;

  public static int month_navigation_bar = 2131296937;

  public static int month_navigation_fragment_toggle = 2131296938;

  public static int month_navigation_next = 2131296939;

  public static int month_navigation_previous = 2131296940;

  public static int month_title = 2131296941;

  public static int more_tv = 2131296942;

  public static int motion_base = 2131296943;

  public static int msg = 2131296944;

  /**
   * mtrl_anchor_parent is entry 689 (0x7F0902B1). The mtrl_ names run as one block through
   * mtrl_view_tag_bottom_padding at 711 only because they share that prefix and nothing else sorts
   * between them.
   */
  public static int mtrl_anchor_parent = 2131296945;

  public static int mtrl_calendar_day_selector_frame = 2131296946;

  public static int mtrl_calendar_days_of_week = 2131296947;

  public static int mtrl_calendar_frame = 2131296948;

  public static int mtrl_calendar_main_pane = 2131296949;

  public static int mtrl_calendar_months = 2131296950;

  public static int mtrl_calendar_selection_frame = 2131296951;

  public static int mtrl_calendar_text_input_frame = 2131296952;

  public static int mtrl_calendar_year_selector_frame = 2131296953;

  public static int mtrl_card_checked_layer_id = 2131296954;

  public static int mtrl_child_content_container = 2131296955;

  public static int mtrl_internal_children_alpha_tag = 2131296956;

  public static int mtrl_motion_snapshot_view = 2131296957;

  public static int mtrl_picker_fullscreen = 2131296958;

  public static int mtrl_picker_header = 2131296959;

  public static int mtrl_picker_header_selection_text = 2131296960;

  public static int mtrl_picker_header_title_and_selection = 2131296961;

  public static int mtrl_picker_header_toggle = 2131296962;

  public static int mtrl_picker_text_input_date = 2131296963;

  public static int mtrl_picker_text_input_range_end = 2131296964;

  public static int mtrl_picker_text_input_range_start = 2131296965;

  public static int mtrl_picker_title_text = 2131296966;

  public static int mtrl_view_tag_bottom_padding = 2131296967;

  public static int multi_mode = 2131296968;

  public static int multiply = 2131296969;

  public static int music_seek_bar = 2131296970;

  public static int n_version = 2131296971;

  /**
   * name is entry 716 (0x7F0902CC) and name_mine is entry 717. The field's int is all the code
   * carries; the name exists only in Java source and layouts.
   */
  public static int name = 2131296972;

  public static int name_mine = 2131296973;

  public static int navigation_bar_item_active_indicator_view = 2131296974;

  public static int navigation_bar_item_icon_container = 2131296975;

  public static int navigation_bar_item_icon_view = 2131296976;

  public static int navigation_bar_item_labels_group = 2131296977;

  public static int navigation_bar_item_large_label_view = 2131296978;

  public static int navigation_bar_item_small_label_view = 2131296979;

  public static int navigation_header_container = 2131296980;

  public static int negative = 2131296981;

  public static int net_error_count = 2131296982;

  public static int net_error_time = 2131296983;

  public static int net_long = 2131296984;

  public static int net_range = 2131296985;

  public static int net_report = 2131296986;

  public static int net_short = 2131296987;

  public static int net_warning_layout = 2131296988;

  public static int never = 2131296989;

  public static int neverCompleteToEnd = 2131296990;

  public static int neverCompleteToStart = 2131296991;

  public static int new_memorandum = 2131296992;

  public static int noScroll = 2131296993;

  public static int noState = 2131296994;

  public static int no_meeting = 2131296995;

  public static int none = 2131296996;

  public static int normal = 2131296997;

  public static int north = 2131296998;

  public static int notification_background = 2131296999;

  /**
   * notification_main_column is entry 744, decimal 2131297000. That round decimal has no meaning
   * in the layout: in hex it is 0x7F0902E8, an ordinary entry in the middle of the range.
   */
  public static int notification_main_column = 2131297000;

  public static int notification_main_column_container = 2131297001;

  public static int number = 2131297002;

  public static int numberDecimal = 2131297003;

  public static int numberPassword = 2131297004;

  public static int numberSigned = 2131297005;

  public static int off = 2131297006;

  public static int ok = 2131297007;

  public static int ok_group = 2131297008;

  public static int on = 2131297009;

  public static int onAttachStateChangeListener = 2131297010;

  public static int onDateChanged = 2131297011;

  public static int onInterceptTouchReturnSwipe = 2131297012;

  public static int one = 2131297013;

  public static int only_month_view = 2131297014;

  public static int only_week_view = 2131297015;

  /**
   * open_search_bar_text_view is entry 760 (0x7F0902F8), and the open_search_view_ names follow
   * through entry 773. "bar" ranks before "view" at 'b' (98) against 'v' (118).
   */
  public static int open_search_bar_text_view = 2131297016;

  public static int open_search_view_background = 2131297017;

  public static int open_search_view_clear_button = 2131297018;

  public static int open_search_view_content_container = 2131297019;

  public static int open_search_view_divider = 2131297020;

  public static int open_search_view_dummy_toolbar = 2131297021;

  public static int open_search_view_edit_text = 2131297022;

  public static int open_search_view_header_container = 2131297023;

  public static int open_search_view_root = 2131297024;

  public static int open_search_view_scrim = 2131297025;

  public static int open_search_view_search_prefix = 2131297026;

  public static int open_search_view_status_bar_spacer = 2131297027;

  public static int open_search_view_toolbar = 2131297028;

  public static int open_search_view_toolbar_container = 2131297029;

  public static int open_submit = 2131297030;

  public static int open_try = 2131297031;

  public static int optioner = 2131297032;

  public static int origin_pwd_ev = 2131297033;

  public static int origin_pwd_hs = 2131297034;

  public static int origin_pwd_ll = 2131297035;

  public static int outline = 2131297036;

  public static int outward = 2131297037;

  public static int overlayView = 2131297038;

  public static int overshoot = 2131297039;

  public static int packed = 2131297040;

  public static int parallax = 2131297041;

  /**
   * parent is entry 786 (0x7F090312). parentPanel (787) and parentRelative (788) precede
   * parent_matrix (789), by the same uppercase-before-underscore rule used throughout.
   */
  public static int parent = 2131297042;

  public static int parentPanel = 2131297043;

  public static int parentRelative = 2131297044;

  public static int parent_matrix = 2131297045;

  public static int password_toggle = 2131297046;

  public static int path = 2131297047;

  public static int pathRelative = 2131297048;

  public static int patient_grid = 2131297049;

  public static int pattern_lock_view = 2131297050;

  public static int pause = 2131297051;

  public static int pdf = 2131297052;

  public static int pdf_tip = 2131297053;

  public static int peekHeight = 2131297054;

  public static int percent = 2131297055;

  public static int performance = 2131297056;

  public static int phone = 2131297057;

  public static int phone_tv = 2131297058;

  public static int photo_rl = 2131297059;

  public static int picture = 2131297060;

  public static int pin = 2131297061;

  public static int play = 2131297062;

  public static int pooling_container_listener_holder_tag = 2131297063;

  public static int popLayoutId = 2131297064;

  public static int popular = 2131297065;

  public static int port = 2131297066;

  public static int position = 2131297067;

  public static int positive = 2131297068;

  public static int postLayout = 2131297069;

  public static int preferences_detail = 2131297070;

  public static int preferences_header = 2131297071;

  public static int preferences_sliding_pane_layout = 2131297072;

  public static int pressed = 2131297073;

  public static int preview_image = 2131297074;

  public static int privacy = 2131297075;

  public static int pro_percent = 2131297076;

  public static int process = 2131297077;

  /**
   * progress is entry 822 (0x7F090336). progressDetect at 823 precedes progress_bar at 824, since
   * 'D' (68) ranks below '_' (95).
   */
  public static int progress = 2131297078;

  public static int progressDetect = 2131297079;

  public static int progress_bar = 2131297080;

  public static int progress_circular = 2131297081;

  public static int progress_horizontal = 2131297082;

  public static int ps_complete_select = 2131297083;

  public static int ps_iv_arrow = 2131297084;

  public static int ps_iv_delete = 2131297085;

  public static int ps_iv_left_back = 2131297086;

  public static int ps_rl_album_bg = 2131297087;

  public static int ps_rl_album_click = 2131297088;

  public static int ps_tv_cancel = 2131297089;

  public static int ps_tv_complete = 2131297090;

  public static int ps_tv_editor = 2131297091;

  public static int ps_tv_photo = 2131297092;

  public static int ps_tv_preview = 2131297093;

  public static int ps_tv_select_num = 2131297094;

  public static int ps_tv_selected = 2131297095;

  public static int ps_tv_selected_word = 2131297096;

  public static int ps_tv_title = 2131297097;

  public static int ps_tv_video = 2131297098;

  public static int pushPrograssBar = 2131297099;

  public static int pwd_ev = 2131297100;

  public static int pwd_hs = 2131297101;

  public static int pwd_ll = 2131297102;

  public static int pwd_login_tv = 2131297103;

  public static int pwd_tv = 2131297104;

  public static int rView = 2131297105;

  public static int r_pwd_ev = 2131297106;

  public static int r_pwd_hs = 2131297107;

  public static int radio = 2131297108;

  public static int radio_bg = 2131297109;

  public static int radio_button = 2131297110;

  public static int radio_dot = 2131297111;

  public static int radio_fr = 2131297112;

  public static int range_mode = 2131297113;

  public static int ratio = 2131297114;

  public static int rb_doodle = 2131297115;

  public static int record_group = 2131297116;

  public static int record_panel = 2131297117;

  public static int record_rl = 2131297118;

  public static int record_wave = 2131297119;

  public static int rect = 2131297120;

  public static int rectangles = 2131297121;

  public static int recycle_child = 2131297122;

  public static int recycle_home = 2131297123;

  /**
   * recycler is entry 868, recyclerView 869 and recycler_view 870. Three near-identical names give
   * three distinct ints, so the field used must match the one the layout assigned.
   */
  public static int recycler = 2131297124;

  public static int recyclerView = 2131297125;

  public static int recycler_view = 2131297126;

  public static int refresh = 2131297127;

  public static int refreshing = 2131297128;

  public static int register_group = 2131297129;

  public static int register_tv = 2131297130;

  public static int remind = 2131297131;

  public static int remind_title = 2131297132;

  public static int remote_video_view_container = 2131297133;

  public static int report_drawn = 2131297134;

  public static int research = 2131297135;

  public static int reset = 2131297136;

  public static int result = 2131297137;

  public static int result_list = 2131297138;

  public static int result_panel = 2131297139;

  public static int result_text = 2131297140;

  public static int result_tip = 2131297141;

  public static int reverseSawtooth = 2131297142;

  public static int rg_modes = 2131297143;

  public static int right = 2131297144;

  public static int rightToLeft = 2131297145;

  public static int right_icon = 2131297146;

  public static int right_side = 2131297147;

  public static int rlRichpushTitleBar = 2131297148;

  public static int rl_title_bar = 2131297149;

  /**
   * root is entry 894 (0x7F09037E), then rootView 895, rootViewBg 896, root_dialog 897 and
   * root_view 898. rootView and root_view are four entries apart, not one id.
   */
  public static int root = 2131297150;

  public static int rootView = 2131297151;

  public static int rootViewBg = 2131297152;

  public static int root_dialog = 2131297153;

  public static int root_view = 2131297154;

  public static int round_group = 2131297155;

  public static int rounded = 2131297156;

  public static int row_index_key = 2131297157;

  public static int rtl = 2131297158;

  public static int sat = 2131297159;

  public static int save_non_transition_alpha = 2131297160;

  public static int save_overlay_view = 2131297161;

  public static int sawtooth = 2131297162;

  /**
   * scale here is entry 907 (2131297163), separate from Scale at entry 19. The gap of 888 entries
   * comes purely from 's' (115) ranking far above 'S' (83).
   */
  public static int scale = 2131297163;

  public static int scanLayout = 2131297164;

  public static int scanPreviewContainer = 2131297165;

  public static int scan_iv = 2131297166;

  public static int scan_parent_view = 2131297167;

  public static int scan_title = 2131297168;

  public static int scan_title_landscape = 2131297169;

  public static int scan_title_layout = 2131297170;

  public static int scankit_back_img_in_land = 2131297171;

  /**
   * scankit_decode is entry 916 (0x7F090394). The run of scankit_ names ends at
   * scankit_title_scan_land_level_two, entry 926, after which schedule_message takes 927 because
   * 'h' (104) ranks above 'a' (97).
   */
  public static int scankit_decode = 2131297172;

  public static int scankit_decode_failed = 2131297173;

  public static int scankit_decode_succeeded = 2131297174;

  public static int scankit_img_btn_in_land = 2131297175;

  public static int scankit_launch_product_query = 2131297176;

  public static int scankit_quit = 2131297177;

  public static int scankit_restart_preview = 2131297178;

  public static int scankit_return_scan_result = 2131297179;

  public static int scankit_title_frame = 2131297180;

  public static int scankit_title_scan_land = 2131297181;

  public static int scankit_title_scan_land_level_two = 2131297182;

  public static int schedule_message = 2131297183;

  public static int screen = 2131297184;

  public static int scroll = 2131297185;

  public static int scrollIndicatorDown = 2131297186;

  public static int scrollIndicatorUp = 2131297187;

  public static int scrollView = 2131297188;

  public static int scroll_line = 2131297189;

  public static int scroll_ll = 2131297190;

  public static int scroll_up = 2131297191;

  public static int scrollable = 2131297192;

  public static int search = 2131297193;

  public static int search_badge = 2131297194;

  public static int search_bar = 2131297195;

  public static int search_button = 2131297196;

  public static int search_close_btn = 2131297197;

  public static int search_edit = 2131297198;

  public static int search_edit_frame = 2131297199;

  public static int search_go_btn = 2131297200;

  public static int search_ig = 2131297201;

  public static int search_ll = 2131297202;

  public static int search_mag_icon = 2131297203;

  public static int search_plate = 2131297204;

  public static int search_result = 2131297205;

  public static int search_src_text = 2131297206;

  public static int search_tip = 2131297207;

  public static int search_voice_btn = 2131297208;

  /**
   * seekBar is entry 953 and seekbar, on the next line, is entry 954. The two differ only in one
   * letter's case and are still separate ids.
   */
  public static int seekBar = 2131297209;

  public static int seekbar = 2131297210;

  public static int seekbar_value = 2131297211;

  public static int select = 2131297212;

  public static int selectLayout = 2131297213;

  public static int select_click_area = 2131297214;

  public static int select_dialog_listview = 2131297215;

  public static int selected = 2131297216;

  public static int selection_type = 2131297217;

  public static int seq_tv = 2131297218;

  public static int settings = 2131297219;

  public static int share_tv = 2131297220;

  public static int sharedValueSet = 2131297221;

  public static int sharedValueUnset = 2131297222;

  public static int shortcut = 2131297223;

  public static int showCustom = 2131297224;

  public static int showHome = 2131297225;

  public static int showTitle = 2131297226;

  public static int shrink = 2131297227;

  public static int sin = 2131297228;

  public static int single_mode = 2131297229;

  public static int skipCollapsed = 2131297230;

  public static int skipped = 2131297231;

  public static int slide = 2131297232;

  public static int smart_refresh = 2131297233;

  public static int snackbar_action = 2131297234;

  public static int snackbar_text = 2131297235;

  public static int snap = 2131297236;

  public static int snapMargins = 2131297237;

  public static int sort_button = 2131297238;

  public static int south = 2131297239;

  public static int spacer = 2131297240;

  public static int special_effects_controller_view_tag = 2131297241;

  public static int speech = 2131297242;

  public static int speech_bt = 2131297243;

  public static int speech_end = 2131297244;

  public static int speech_float = 2131297245;

  public static int speech_group = 2131297246;

  public static int speech_no = 2131297247;

  public static int speech_panel = 2131297248;

  public static int speech_result = 2131297249;

  public static int speech_result_tip = 2131297250;

  public static int speech_tip = 2131297251;

  public static int speech_title = 2131297252;

  public static int speech_wave = 2131297253;

  public static int speech_yes = 2131297254;

  public static int spinner = 2131297255;

  public static int spline = 2131297256;

  public static int split_action_bar = 2131297257;

  public static int spread = 2131297258;

  public static int spread_inside = 2131297259;

  public static int spring = 2131297260;

  public static int square = 2131297261;

  public static int src_atop = 2131297262;

  public static int src_in = 2131297263;

  public static int src_over = 2131297264;

  public static int srl_classics_arrow = 2131297265;

  public static int srl_classics_center = 2131297266;

  public static int srl_classics_progress = 2131297267;

  public static int srl_classics_title = 2131297268;

  public static int srl_classics_update = 2131297269;

  public static int srl_tag = 2131297270;

  public static int standard = 2131297271;

  /**
   * start is entry 1016 (0x7F0903F8). startHorizontal, startToEnd and startVertical at 1017 to
   * 1019 come before start_ll at 1020, and here the line order does match the value order.
   */
  public static int start = 2131297272;

  public static int startHorizontal = 2131297273;

  public static int startToEnd = 2131297274;

  public static int startVertical = 2131297275;

  public static int start_ll = 2131297276;

  public static int start_play = 2131297277;

  public static int start_space = 2131297278;

  public static int start_tip = 2131297279;

  public static int staticLayout = 2131297280;

  public static int staticPostLayout = 2131297281;

  public static int status_btn = 2131297282;

  public static int status_text = 2131297283;

  public static int statusbar_fill = 2131297284;

  public static int sticker_img = 2131297285;

  public static int sticker_img_space = 2131297286;

  public static int stop = 2131297287;

  public static int stop_fullscreen = 2131297288;

  public static int stretch = 2131297289;

  public static int stroke_seeker = 2131297290;

  public static int sub_tool_expand = 2131297291;

  public static int submenuarrow = 2131297292;

  public static int submit = 2131297293;

  public static int submit_area = 2131297294;

  public static int submit_ll = 2131297295;

  public static int submit_other = 2131297296;

  public static int submit_other_iv = 2131297297;

  public static int submit_tv = 2131297298;

  public static int success_group = 2131297299;

  public static int success_iv = 2131297300;

  public static int success_tv = 2131297301;

  public static int sun = 2131297302;

  public static int supportScrollUp = 2131297303;

  public static int support_container = 2131297304;

  public static int surfaceView = 2131297305;

  public static int swap_camera = 2131297306;

  public static int switchWidget = 2131297307;

  public static int switch_bt = 2131297308;

  public static int switch_camera = 2131297309;

  public static int switch_environment = 2131297310;

  public static int switch_login = 2131297311;

  public static int switch_tv = 2131297312;

  public static int sys_time = 2131297313;

  public static int systemDefault = 2131297314;

  public static int tabMode = 2131297315;

  public static int tab_bg = 2131297316;

  public static int tab_group = 2131297317;

  public static int tab_icon = 2131297318;

  public static int tab_layout = 2131297319;

  public static int tab_layout_ll = 2131297320;

  public static int tab_line = 2131297321;

  public static int tab_list = 2131297322;

  public static int tab_more = 2131297323;

  public static int tab_name = 2131297324;

  /**
   * tag_accessibility_actions is entry 1069 (2131297325), 0x7F09042D. The tag_ names run through
   * entry 1083, where tag_window_insets_animation_callback ends the block.
   */
  public static int tag_accessibility_actions = 2131297325;

  public static int tag_accessibility_clickable_spans = 2131297326;

  public static int tag_accessibility_heading = 2131297327;

  public static int tag_accessibility_pane_title = 2131297328;

  public static int tag_compat_insets_dispatch = 2131297329;

  public static int tag_on_apply_window_listener = 2131297330;

  public static int tag_on_receive_content_listener = 2131297331;

  public static int tag_on_receive_content_mime_types = 2131297332;

  public static int tag_screen_reader_focusable = 2131297333;

  public static int tag_state_description = 2131297334;

  public static int tag_system_bar_state_monitor = 2131297335;

  public static int tag_transition_group = 2131297336;

  public static int tag_unhandled_key_event_manager = 2131297337;

  public static int tag_unhandled_key_listeners = 2131297338;

  public static int tag_window_insets_animation_callback = 2131297339;

  /**
   * text is entry 1084 (0x7F09043C). text2 follows at 1085 and textAutoComplete at 1086, because
   * the digit '2' (50) ranks below 'A' (65).
   */
  public static int text = 2131297340;

  public static int text2 = 2131297341;

  public static int textAutoComplete = 2131297342;

  public static int textAutoCorrect = 2131297343;

  public static int textCapCharacters = 2131297344;

  public static int textCapSentences = 2131297345;

  public static int textCapWords = 2131297346;

  public static int textEmailAddress = 2131297347;

  public static int textEmailSubject = 2131297348;

  public static int textEnd = 2131297349;

  public static int textFilter = 2131297350;

  public static int textImeMultiLine = 2131297351;

  public static int textLongMessage = 2131297352;

  public static int textMultiLine = 2131297353;

  public static int textNoSuggestions = 2131297354;

  public static int textPassword = 2131297355;

  public static int textPersonName = 2131297356;

  public static int textPhonetic = 2131297357;

  public static int textPostalAddress = 2131297358;

  public static int textShortMessage = 2131297359;

  public static int textSpacerNoButtons = 2131297360;

  public static int textSpacerNoTitle = 2131297361;

  public static int textStart = 2131297362;

  public static int textTop = 2131297363;

  public static int textUri = 2131297364;

  public static int textVisiblePassword = 2131297365;

  public static int textWatcher = 2131297366;

  public static int textWebEditText = 2131297367;

  public static int textWebEmailAddress = 2131297368;

  public static int textWebPassword = 2131297369;

  public static int text_content = 2131297370;

  public static int text_input_end_icon = 2131297371;

  public static int text_input_error_icon = 2131297372;

  public static int text_input_start_icon = 2131297373;

  public static int text_title = 2131297374;

  public static int textinput_counter = 2131297375;

  public static int textinput_error = 2131297376;

  public static int textinput_helper_text = 2131297377;

  public static int textinput_placeholder = 2131297378;

  public static int textinput_prefix_text = 2131297379;

  public static int textinput_suffix_text = 2131297380;

  public static int third_dmc_login_container = 2131297381;

  public static int third_dmc_login_ll = 2131297382;

  public static int third_login_ll = 2131297383;

  public static int three = 2131297384;

  public static int thumb = 2131297385;

  public static int time = 2131297386;

  public static int time_record = 2131297387;

  public static int time_text = 2131297388;

  public static int tip = 2131297389;

  public static int tip1 = 2131297390;

  public static int tip2 = 2131297391;

  public static int tip3 = 2131297392;

  public static int tip_1 = 2131297393;

  public static int tip_2 = 2131297394;

  public static int tip_3 = 2131297395;

  /**
   * title is entry 1140 (0x7F090474). titleDividerNoCustom at 1141 comes before title_bar at 1142,
   * as capital letters rank below the underscore.
   */
  public static int title = 2131297396;

  public static int titleDividerNoCustom = 2131297397;

  public static int title_bar = 2131297398;

  public static int title_bar_line = 2131297399;

  public static int title_container = 2131297400;

  public static int title_ll = 2131297401;

  public static int title_scan = 2131297402;

  public static int title_scan_level_two = 2131297403;

  public static int title_template = 2131297404;

  /**
   * title_tv is entry 1149. tvTitle (1206) and tv_title (1231) further down are two more ids with
   * similar names, so each use has to name the exact field.
   */
  public static int title_tv = 2131297405;

  public static int toggle = 2131297406;

  public static int tool_bar = 2131297407;

  public static int tool_button = 2131297408;

  public static int tool_button_expand = 2131297409;

  public static int tool_button_image = 2131297410;

  public static int tool_layout = 2131297411;

  public static int tool_redo = 2131297412;

  public static int tool_scene_add = 2131297413;

  public static int tool_scene_indicator = 2131297414;

  public static int tool_scene_next = 2131297415;

  public static int tool_scene_prev = 2131297416;

  public static int tool_undo = 2131297417;

  public static int toolbox_sub_button = 2131297418;

  public static int toolbox_sub_delete = 2131297419;

  public static int tools_ext_recycler_view = 2131297420;

  public static int tools_recycler_view = 2131297421;

  /**
   * top is entry 1166 (0x7F09048E). topPanel (1167) and topToBottom (1168) precede top_back
   * (1169), the same ordering rule again.
   */
  public static int top = 2131297422;

  public static int topPanel = 2131297423;

  public static int topToBottom = 2131297424;

  public static int top_back = 2131297425;

  public static int top_line = 2131297426;

  public static int top_status_bar = 2131297427;

  public static int total_time = 2131297428;

  public static int touch_outside = 2131297429;

  public static int transitionToEnd = 2131297430;

  public static int transitionToStart = 2131297431;

  public static int transition_current_scene = 2131297432;

  public static int transition_layout_save = 2131297433;

  public static int transition_position = 2131297434;

  public static int transition_scene_layoutid_cache = 2131297435;

  public static int transition_transform = 2131297436;

  public static int triangle = 2131297437;

  public static int tv1_content = 2131297438;

  public static int tv1_ll = 2131297439;

  public static int tv1_title = 2131297440;

  public static int tv2_content = 2131297441;

  public static int tv2_ll = 2131297442;

  public static int tv2_title = 2131297443;

  public static int tv3_content = 2131297444;

  public static int tv3_ll = 2131297445;

  public static int tv3_title = 2131297446;

  public static int tv4_content = 2131297447;

  public static int tv4_ll = 2131297448;

  public static int tv4_title = 2131297449;

  public static int tv5_content = 2131297450;

  public static int tv5_ll = 2131297451;

  public static int tv5_title = 2131297452;

  public static int tv6_content = 2131297453;

  public static int tv6_ll = 2131297454;

  public static int tv6_title = 2131297455;

  public static int tvCamera = 2131297456;

  public static int tvCheck = 2131297457;

  public static int tvHint = 2131297458;

  public static int tvMemo = 2131297459;

  public static int tvRichpushTitle = 2131297460;

  public static int tvScanCount = 2131297461;

  /**
   * tvTitle is entry 1206 (2131297462 minus 2131296256). It sorts after tvScanCount at 1205
   * because 'T' (84) ranks above 'S' (83), and before the tv_ names because 'T' ranks below '_'.
   */
  public static int tvTitle = 2131297462;

  public static int tv_audio_name = 2131297463;

  public static int tv_cancel = 2131297464;

  public static int tv_char_count = 2131297465;

  public static int tv_clip_reset = 2131297466;

  public static int tv_content = 2131297467;

  public static int tv_current_data_time = 2131297468;

  public static int tv_current_time = 2131297469;

  public static int tv_data_empty = 2131297470;

  public static int tv_desc = 2131297471;

  public static int tv_detail_info = 2131297472;

  public static int tv_device_info = 2131297473;

  public static int tv_done = 2131297474;

  public static int tv_duration = 2131297475;

  public static int tv_error = 2131297476;

  public static int tv_error_msg = 2131297477;

  public static int tv_expand_hint = 2131297478;

  public static int tv_folder_name = 2131297479;

  public static int tv_hint = 2131297480;

  public static int tv_media_tag = 2131297481;

  public static int tv_percent = 2131297482;

  public static int tv_prompt = 2131297483;

  public static int tv_scan_content = 2131297484;

  public static int tv_select_tag = 2131297485;

  public static int tv_status_tip = 2131297486;

  /**
   * tv_title is entry 1231. Compared with tvTitle at 1206, the 25-entry gap holds the other tv_
   * names that rank below "tv_t".
   */
  public static int tv_title = 2131297487;

  public static int tv_total_duration = 2131297488;

  public static int two = 2131297489;

  public static int type_16_9 = 2131297490;

  public static int type_4_3 = 2131297491;

  public static int type_center_crop = 2131297492;

  public static int type_default = 2131297493;

  public static int type_match_parent = 2131297494;

  public static int type_original = 2131297495;

  public static int ui_common_base_ui_activity_root = 2131297496;

  public static int ui_common_base_ui_activity_status_bar_placeholder = 2131297497;

  public static int uid_container = 2131297498;

  public static int um_interstitial_bottom = 2131297499;

  public static int um_interstitial_btn_detail = 2131297500;

  public static int um_interstitial_content = 2131297501;

  public static int um_interstitial_frame = 2131297502;

  public static int um_interstitial_iv_close = 2131297503;

  public static int um_interstitial_iv_logo = 2131297504;

  public static int um_interstitial_mark = 2131297505;

  public static int um_interstitial_tv_content = 2131297506;

  public static int um_interstitial_tv_title = 2131297507;

  public static int umeng_fi_close = 2131297508;

  public static int umeng_fi_img = 2131297509;

  public static int umeng_fi_mark = 2131297510;

  public static int unReadCount = 2131297511;

  public static int un_come_rc = 2131297512;

  public static int unbind = 2131297513;

  public static int unchecked = 2131297514;

  public static int uniform = 2131297515;

  public static int unlabeled = 2131297516;

  public static int up = 2131297517;

  public static int update_ll = 2131297518;

  public static int update_pr = 2131297519;

  public static int update_tv = 2131297520;

  public static int upush_notification_app_name = 2131297521;

  public static int upush_notification_banner = 2131297522;

  public static int upush_notification_content = 2131297523;

  public static int upush_notification_content_layout = 2131297524;

  public static int upush_notification_date = 2131297525;

  public static int upush_notification_large_iv = 2131297526;

  public static int upush_notification_shade_iv = 2131297527;

  public static int upush_notification_small_icon = 2131297528;

  public static int upush_notification_title = 2131297529;

  public static int upush_notification_top_layout = 2131297530;

  public static int url_ev = 2131297531;

  public static int useLogo = 2131297532;

  public static int vBottomBg = 2131297533;

  public static int vDark = 2131297534;

  public static int vcEt1 = 2131297535;

  public static int version = 2131297536;

  public static int version_tip = 2131297537;

  public static int version_tv = 2131297538;

  public static int vertical = 2131297539;

  public static int vertical_only = 2131297540;

  public static int video = 2131297541;

  public static int video_button = 2131297542;

  public static int video_card = 2131297543;

  public static int video_line = 2131297544;

  public static int video_preview = 2131297545;

  public static int video_tv = 2131297546;

  public static int view1 = 2131297547;

  public static int viewBorder = 2131297548;

  public static int viewRSS = 2131297549;

  public static int viewTips = 2131297550;

  public static int view_offset_helper = 2131297551;

  public static int view_transition = 2131297552;

  public static int view_tree_disjoint_parent = 2131297553;

  public static int view_tree_lifecycle_owner = 2131297554;

  public static int view_tree_on_back_pressed_dispatcher_owner = 2131297555;

  public static int view_tree_saved_state_registry_owner = 2131297556;

  public static int view_tree_view_model_store_owner = 2131297557;

  public static int viewfinderView = 2131297558;

  public static int visible = 2131297559;

  public static int visible_removing_fragment_view_tag = 2131297560;

  public static int vitals_group = 2131297561;

  public static int vitals_start = 2131297562;

  public static int voice_bg = 2131297563;

  public static int volume = 2131297564;

  public static int vp_month = 2131297565;

  public static int vp_week = 2131297566;

  public static int vs_op = 2131297567;

  public static int vs_op_sub = 2131297568;

  public static int wait_open = 2131297569;

  /**
   * water_mark is entry 1314 (0x7F090522) and watermark is entry 1315. Here '_' (95) ranks below
   * 'm' (109), so the underscore form comes first, the reverse of the camel-case pairs.
   */
  public static int water_mark = 2131297570;

  public static int watermark = 2131297571;

  public static int wave_view = 2131297572;

  public static int web = 2131297573;

  public static int web_dialog = 2131297574;

  public static int web_dialog_group = 2131297575;

  public static int web_schedule = 2131297576;

  public static int webview = 2131297577;

  public static int week_add = 2131297578;

  public static int week_minus = 2131297579;

  public static int west = 2131297580;

  public static int wheel_option_picker = 2131297581;

  /**
   * wheel_picker is entry 1326 (0x7F09052E). wheel_picker_date_day_label follows at 1327, and the
   * wheel_picker_ names continue through 1343.
   */
  public static int wheel_picker = 2131297582;

  public static int wheel_picker_date_day_label = 2131297583;

  public static int wheel_picker_date_day_wheel = 2131297584;

  public static int wheel_picker_date_month_label = 2131297585;

  public static int wheel_picker_date_month_wheel = 2131297586;

  public static int wheel_picker_date_year_label = 2131297587;

  public static int wheel_picker_date_year_wheel = 2131297588;

  public static int wheel_picker_option_label = 2131297589;

  public static int wheel_picker_option_wheel = 2131297590;

  public static int wheel_picker_time_hour_label = 2131297591;

  public static int wheel_picker_time_hour_wheel = 2131297592;

  public static int wheel_picker_time_meridiem_wheel = 2131297593;

  public static int wheel_picker_time_minute_label = 2131297594;

  public static int wheel_picker_time_minute_wheel = 2131297595;

  public static int wheel_picker_time_second_label = 2131297596;

  public static int wheel_picker_time_second_wheel = 2131297597;

  public static int wheel_time_picker = 2131297598;

  public static int wide = 2131297599;

  public static int withText = 2131297600;

  public static int with_icon = 2131297601;

  public static int withinBounds = 2131297602;

  public static int wrap = 2131297603;

  public static int wrap_content = 2131297604;

  public static int wrap_content_constrained = 2131297605;

  public static int wvPopwin = 2131297606;

  public static int x_left = 2131297607;

  public static int x_right = 2131297608;

  public static int year_month = 2131297609;

  /**
   * year_month_day is entry 1354 (2131297610), which is 0x7F09054A, the highest value here. It
   * sits far below the type's 0x7F09FFFF ceiling of 65536 entries, and below the int maximum of
   * 2147483647, so every value is a positive int because the top byte 0x7F has the sign bit clear.
   */
  public static int year_month_day = 2131297610;

  /**
   * Private and empty, so no instance can be created from outside this class. Together with the
   * final modifier, the class serves only as a holder for the static fields.
   */
  private R$id() {}
}
