/*
 * Maps each dimension resource name to a fixed int ID that callers hand to Android's Resources
 * lookups, such as getDimension or getDimensionPixelSize, to get the real size at run time. Every
 * ID shares the upper half 0x7f06, and the lower 16 bits start at 0x0000 and rise by exactly one
 * per field in the order listed, so the 348 fields end at 0x7f06015b. The class holds no logic or
 * state and is only read by other code.
 */
package com.drarivik.watchfield;

/**
 * Declared final and holding only static final int constants, so nothing here is created or
 * changed at run time. Because each field is a compile-time constant, javac copies its value
 * straight into every class that reads it. If an ID here changes, callers still carry the old
 * number until they are recompiled too, so this table and its users have to be built together.
 */
public final class R$dimen {
    /**
     * Index 0 of the numbering. The abc_ fields that follow form an unbroken run of 72 IDs,
     * 0x7f060000 through 0x7f060047, sorted by name within the run. For example,
     * abc_action_bar_elevation_material sits at index 5 because five abc_action_bar_ names sort
     * ahead of it.
     */
    public static final int abc_action_bar_content_inset_material = 0x7f060000;
    public static final int abc_action_bar_content_inset_with_nav = 0x7f060001;
    public static final int abc_action_bar_default_height_material = 0x7f060002;
    public static final int abc_action_bar_default_padding_end_material = 0x7f060003;
    public static final int abc_action_bar_default_padding_start_material = 0x7f060004;
    public static final int abc_action_bar_elevation_material = 0x7f060005;
    public static final int abc_action_bar_icon_vertical_padding_material = 0x7f060006;
    public static final int abc_action_bar_overflow_padding_end_material = 0x7f060007;
    public static final int abc_action_bar_overflow_padding_start_material = 0x7f060008;
    public static final int abc_action_bar_progress_bar_size = 0x7f060009;
    /**
     * This ID and its neighbour abc_action_bar_stacked_tab_max_width differ only in the low bits,
     * 0x0a versus 0x0b. Passing the neighbour by mistake still resolves without any error, but it
     * returns the other resource's size.
     */
    public static final int abc_action_bar_stacked_max_height = 0x7f06000a;
    public static final int abc_action_bar_stacked_tab_max_width = 0x7f06000b;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f06000c;
    public static final int abc_action_bar_subtitle_top_margin_material = 0x7f06000d;
    public static final int abc_action_button_min_height_material = 0x7f06000e;
    public static final int abc_action_button_min_width_material = 0x7f06000f;
    public static final int abc_action_button_min_width_overflow_material = 0x7f060010;
    public static final int abc_alert_dialog_button_bar_height = 0x7f060011;
    public static final int abc_button_inset_horizontal_material = 0x7f060012;
    public static final int abc_button_inset_vertical_material = 0x7f060013;
    public static final int abc_button_padding_horizontal_material = 0x7f060014;
    public static final int abc_button_padding_vertical_material = 0x7f060015;
    public static final int abc_cascading_menus_min_smallest_width = 0x7f060016;
    /**
     * Mixed-case names like this one take their slot by plain character comparison. abc_config_
     * sorts between abc_cascading_ and abc_control_, which gives it index 0x17, or 23.
     */
    public static final int abc_config_prefDialogWidth = 0x7f060017;
    public static final int abc_control_corner_material = 0x7f060018;
    public static final int abc_control_inset_material = 0x7f060019;
    public static final int abc_control_padding_material = 0x7f06001a;
    public static final int abc_dialog_fixed_height_major = 0x7f06001b;
    public static final int abc_dialog_fixed_height_minor = 0x7f06001c;
    public static final int abc_dialog_fixed_width_major = 0x7f06001d;
    public static final int abc_dialog_fixed_width_minor = 0x7f06001e;
    public static final int abc_dialog_list_padding_vertical_material = 0x7f06001f;
    public static final int abc_dialog_min_width_major = 0x7f060020;
    public static final int abc_dialog_min_width_minor = 0x7f060021;
    public static final int abc_dialog_padding_material = 0x7f060022;
    public static final int abc_dialog_padding_top_material = 0x7f060023;
    /**
     * Although the name speaks of an alpha, this field is an ordinary entry in the dimension table
     * like its neighbours. The ID carries no unit, so the value read depends on the resource it
     * points to and on the Resources getter the caller uses.
     */
    public static final int abc_disabled_alpha_material_dark = 0x7f060024;
    public static final int abc_disabled_alpha_material_light = 0x7f060025;
    public static final int abc_dropdownitem_icon_width = 0x7f060026;
    public static final int abc_dropdownitem_text_padding_left = 0x7f060027;
    public static final int abc_dropdownitem_text_padding_right = 0x7f060028;
    public static final int abc_edit_text_inset_bottom_material = 0x7f060029;
    public static final int abc_edit_text_inset_horizontal_material = 0x7f06002a;
    public static final int abc_edit_text_inset_top_material = 0x7f06002b;
    public static final int abc_floating_window_z = 0x7f06002c;
    public static final int abc_list_item_padding_horizontal_material = 0x7f06002d;
    public static final int abc_panel_menu_list_width = 0x7f06002e;
    public static final int abc_progress_bar_height_material = 0x7f06002f;
    public static final int abc_search_view_preferred_height = 0x7f060030;
    public static final int abc_search_view_preferred_width = 0x7f060031;
    public static final int abc_seekbar_track_background_height_material = 0x7f060032;
    public static final int abc_seekbar_track_progress_height_material = 0x7f060033;
    public static final int abc_select_dialog_padding_start_material = 0x7f060034;
    public static final int abc_switch_padding = 0x7f060035;
    public static final int abc_text_size_body_1_material = 0x7f060036;
    public static final int abc_text_size_body_2_material = 0x7f060037;
    public static final int abc_text_size_button_material = 0x7f060038;
    public static final int abc_text_size_caption_material = 0x7f060039;
    /**
     * The four display sizes get consecutive IDs 0x3a to 0x3d in the order of the digit in their
     * names. With a single digit, string order and numeric order agree.
     */
    public static final int abc_text_size_display_1_material = 0x7f06003a;
    public static final int abc_text_size_display_2_material = 0x7f06003b;
    public static final int abc_text_size_display_3_material = 0x7f06003c;
    public static final int abc_text_size_display_4_material = 0x7f06003d;
    public static final int abc_text_size_headline_material = 0x7f06003e;
    public static final int abc_text_size_large_material = 0x7f06003f;
    public static final int abc_text_size_medium_material = 0x7f060040;
    public static final int abc_text_size_menu_header_material = 0x7f060041;
    public static final int abc_text_size_menu_material = 0x7f060042;
    public static final int abc_text_size_small_material = 0x7f060043;
    public static final int abc_text_size_subhead_material = 0x7f060044;
    public static final int abc_text_size_subtitle_material_toolbar = 0x7f060045;
    public static final int abc_text_size_title_material = 0x7f060046;
    public static final int abc_text_size_title_material_toolbar = 0x7f060047;
    /**
     * Numbering does not restart for a new prefix. activity_horizontal_margin takes 0x48, which is
     * 72 in decimal and exactly the count of abc_ fields above it. Inserting any name that sorts
     * earlier would shift this ID and every later one by one.
     */
    public static final int activity_horizontal_margin = 0x7f060048;
    public static final int activity_textsize = 0x7f060049;
    public static final int activity_vertical_margin = 0x7f06004a;
    /**
     * The number in a name plays no part in the ID. btn_height_40, btn_height_45 and btn_height_50
     * receive 0x4b, 0x4c and 0x4d only by position. The height each one yields comes from the
     * resource value looked up through the ID, not from the digits here.
     */
    public static final int btn_height_40 = 0x7f06004b;
    public static final int btn_height_45 = 0x7f06004c;
    public static final int btn_height_50 = 0x7f06004d;
    /**
     * The four camera_ margins sort bottom, left, right, top rather than in any layout order.
     * Their IDs, 0x4e to 0x51, imply nothing about how they pair up beyond being adjacent in the
     * list.
     */
    public static final int camera_bottom_margin = 0x7f06004e;
    public static final int camera_left_margin = 0x7f06004f;
    public static final int camera_right_margin = 0x7f060050;
    public static final int camera_top_margin = 0x7f060051;
    public static final int card_height = 0x7f060052;
    public static final int checkin_addicon_height = 0x7f060053;
    public static final int checkin_icon_height = 0x7f060054;
    /**
     * These compat_ fields repeat the suffixes of abc_ fields near the top but have their own IDs:
     * 0x55 here against 0x12 for abc_button_inset_horizontal_material. Each is looked up
     * separately, and one cannot stand in for the other by number.
     */
    public static final int compat_button_inset_horizontal_material = 0x7f060055;
    public static final int compat_button_inset_vertical_material = 0x7f060056;
    public static final int compat_button_padding_horizontal_material = 0x7f060057;
    public static final int compat_button_padding_vertical_material = 0x7f060058;
    public static final int compat_control_corner_material = 0x7f060059;
    public static final int disabled_alpha_material_dark = 0x7f06005a;
    public static final int disabled_alpha_material_light = 0x7f06005b;
    public static final int edit_height = 0x7f06005c;
    /**
     * Three fastscroll_ sizes at 0x5d to 0x5f. As with every field here, the int is only a handle:
     * the thickness, margin or range has to be read through Resources.
     */
    public static final int fastscroll_default_thickness = 0x7f06005d;
    public static final int fastscroll_margin = 0x7f06005e;
    public static final int fastscroll_minimum_range = 0x7f06005f;
    /**
     * The ID ends in 0x60, which is 96 in decimal and unrelated to the 60 in the name. It follows
     * only from this being field 96 when counting from zero at the top.
     */
    public static final int height_60 = 0x7f060060;
    public static final int highlight_alpha_material_colored = 0x7f060061;
    public static final int highlight_alpha_material_dark = 0x7f060062;
    public static final int highlight_alpha_material_light = 0x7f060063;
    public static final int drarivik_more_item_height = 0x7f060064;
    public static final int index_bar_view_margin = 0x7f060065;
    public static final int index_bar_view_text_size = 0x7f060066;
    public static final int index_bar_view_width = 0x7f060067;
    /**
     * By name, these three IDs cover drag-scroll and swipe-velocity limits. Used directly as a
     * number instead of being resolved, the ID would give a meaningless value: 0x7f060068 is
     * 2131099752, far beyond any pixel count or velocity. The int has to go through a Resources
     * getter first.
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f060068;
    public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f060069;
    public static final int item_touch_helper_swipe_escape_velocity = 0x7f06006a;
    /**
     * Four iv_ sizes at 0x6b to 0x6e. The field names are used exactly as written, including
     * neibor.
     */
    public static final int iv_circle_head_height = 0x7f06006b;
    public static final int iv_pop_neibor_student_height = 0x7f06006c;
    public static final int iv_release_type_height = 0x7f06006d;
    public static final int iv_select_pop_neibor_student_height = 0x7f06006e;
    /**
     * Start of the ksad_ run, the longest in the table: 189 consecutive IDs from 0x6f to 0x12b.
     * Within it, fields cluster by the word after the prefix (coupon_dialog, fullscreen_shake,
     * install_tips, live_, reward_, splash_ and others) only because those names sort together.
     */
    public static final int ksad_action_bar_height = 0x7f06006f;
    public static final int ksad_activity_title_bar_height = 0x7f060070;
    public static final int ksad_coupon_dialog_height = 0x7f060071;
    public static final int ksad_coupon_dialog_value_prefix_text_size = 0x7f060072;
    public static final int ksad_coupon_dialog_width = 0x7f060073;
    /**
     * The thirteen fullscreen_shake_ fields here, 0x74 to 0x80, have the same suffixes as the
     * thirteen reward_shake_ fields later at 0xfd to 0x109. The two sets are separate IDs, so
     * switching a caller from one set to the other does not affect the set it stops using.
     */
    public static final int ksad_fullscreen_shake_center_hand_size = 0x7f060074;
    public static final int ksad_fullscreen_shake_center_icon_size = 0x7f060075;
    public static final int ksad_fullscreen_shake_center_tips_height = 0x7f060076;
    public static final int ksad_fullscreen_shake_center_tips_start_width = 0x7f060077;
    public static final int ksad_fullscreen_shake_center_tips_width = 0x7f060078;
    public static final int ksad_fullscreen_shake_tips_height = 0x7f060079;
    /**
     * Camel-case suffixes sort by character code. marginBottom comes before marginLeft, and both
     * come before padding, size and stroke_size, which fixes the order 0x7a to 0x7e for the icon
     * fields.
     */
    public static final int ksad_fullscreen_shake_tips_icon_marginBottom = 0x7f06007a;
    public static final int ksad_fullscreen_shake_tips_icon_marginLeft = 0x7f06007b;
    public static final int ksad_fullscreen_shake_tips_icon_padding = 0x7f06007c;
    public static final int ksad_fullscreen_shake_tips_icon_size = 0x7f06007d;
    public static final int ksad_fullscreen_shake_tips_icon_stroke_size = 0x7f06007e;
    public static final int ksad_fullscreen_shake_tips_title_marginBottom = 0x7f06007f;
    public static final int ksad_fullscreen_shake_tips_width = 0x7f060080;
    /**
     * Eight install_tips_ fields, 0x81 to 0x88, split into bottom_ and card_ groups. Among the
     * card fields, card_elevation comes first because e sorts before h, m and p.
     */
    public static final int ksad_install_tips_bottom_height = 0x7f060081;
    public static final int ksad_install_tips_bottom_margin_bottom = 0x7f060082;
    public static final int ksad_install_tips_bottom_margin_left = 0x7f060083;
    public static final int ksad_install_tips_card_elevation = 0x7f060084;
    public static final int ksad_install_tips_card_height = 0x7f060085;
    public static final int ksad_install_tips_card_margin = 0x7f060086;
    public static final int ksad_install_tips_card_padding_left = 0x7f060087;
    public static final int ksad_install_tips_card_padding_right = 0x7f060088;
    public static final int ksad_interstitial_card_radius = 0x7f060089;
    public static final int ksad_interstitial_download_bar_height = 0x7f06008a;
    public static final int ksad_interstitial_icon_radius = 0x7f06008b;
    public static final int ksad_jinniu_light_sweep_margin_left = 0x7f06008c;
    public static final int ksad_jinniu_light_sweep_width = 0x7f06008d;
    /**
     * The live_ fields run from 0x8e to 0xa2. subscribe_card, subscribe_dialog and
     * subscribe_end_dialog each carry their own height, width or icon size, so a dialog and its
     * end dialog never share an ID.
     */
    public static final int ksad_live_base_card_full_height = 0x7f06008e;
    public static final int ksad_live_card_tips_animation_y = 0x7f06008f;
    public static final int ksad_live_card_tips_height = 0x7f060090;
    public static final int ksad_live_card_tips_margin_bottom = 0x7f060091;
    public static final int ksad_live_card_tips_margin_left = 0x7f060092;
    public static final int ksad_live_origin_dialog_height = 0x7f060093;
    public static final int ksad_live_shop_card_full_height = 0x7f060094;
    public static final int ksad_live_subscribe_card_count_area_margin_top = 0x7f060095;
    public static final int ksad_live_subscribe_card_count_area_trans_y = 0x7f060096;
    public static final int ksad_live_subscribe_card_follower_avatar_size = 0x7f060097;
    public static final int ksad_live_subscribe_card_full_height = 0x7f060098;
    public static final int ksad_live_subscribe_card_height = 0x7f060099;
    public static final int ksad_live_subscribe_card_logo_margin_bottom = 0x7f06009a;
    public static final int ksad_live_subscribe_card_margin = 0x7f06009b;
    public static final int ksad_live_subscribe_card_width_horizontal = 0x7f06009c;
    public static final int ksad_live_subscribe_dialog_height = 0x7f06009d;
    public static final int ksad_live_subscribe_dialog_icon_size = 0x7f06009e;
    public static final int ksad_live_subscribe_dialog_width = 0x7f06009f;
    public static final int ksad_live_subscribe_end_dialog_height = 0x7f0600a0;
    public static final int ksad_live_subscribe_end_dialog_icon_size = 0x7f0600a1;
    public static final int ksad_live_subscribe_end_dialog_width = 0x7f0600a2;
    /**
     * play_again_ fields occupy 0xa3 to 0xad. The three end_icon_size variants sit together at
     * 0xab, 0xac and 0xad for the plain, download and horizontal cases.
     */
    public static final int ksad_play_again_dialog_btn_height = 0x7f0600a3;
    public static final int ksad_play_again_dialog_card_margin_vertical = 0x7f0600a4;
    public static final int ksad_play_again_dialog_height = 0x7f0600a5;
    public static final int ksad_play_again_dialog_img_height = 0x7f0600a6;
    public static final int ksad_play_again_dialog_width = 0x7f0600a7;
    public static final int ksad_play_again_end_animate_margin = 0x7f0600a8;
    public static final int ksad_play_again_end_height = 0x7f0600a9;
    public static final int ksad_play_again_end_height_with_logo = 0x7f0600aa;
    public static final int ksad_play_again_end_icon_size = 0x7f0600ab;
    public static final int ksad_play_again_end_icon_size_download = 0x7f0600ac;
    public static final int ksad_play_again_end_icon_size_horizontal = 0x7f0600ad;
    public static final int ksad_playable_action_btn_height = 0x7f0600ae;
    public static final int ksad_playable_end_btn_margin_top = 0x7f0600af;
    public static final int ksad_playable_end_btn_margin_top_small = 0x7f0600b0;
    public static final int ksad_playable_end_content_width = 0x7f0600b1;
    public static final int ksad_playable_end_desc_margin_top = 0x7f0600b2;
    public static final int ksad_playable_end_desc_margin_top_small = 0x7f0600b3;
    /**
     * Eleven reward_apk_info_card_ fields, 0xb4 to 0xbe. The step_ subgroup of five sits between
     * margin and tags_height purely by name order.
     */
    public static final int ksad_reward_apk_info_card_actionbar_text_size = 0x7f0600b4;
    public static final int ksad_reward_apk_info_card_height = 0x7f0600b5;
    public static final int ksad_reward_apk_info_card_icon_size = 0x7f0600b6;
    public static final int ksad_reward_apk_info_card_margin = 0x7f0600b7;
    public static final int ksad_reward_apk_info_card_step_area_height = 0x7f0600b8;
    public static final int ksad_reward_apk_info_card_step_divider_height = 0x7f0600b9;
    public static final int ksad_reward_apk_info_card_step_icon_radius = 0x7f0600ba;
    public static final int ksad_reward_apk_info_card_step_icon_size = 0x7f0600bb;
    public static final int ksad_reward_apk_info_card_step_icon_text_size = 0x7f0600bc;
    public static final int ksad_reward_apk_info_card_tags_height = 0x7f0600bd;
    public static final int ksad_reward_apk_info_card_width = 0x7f0600be;
    public static final int ksad_reward_author_height = 0x7f0600bf;
    public static final int ksad_reward_author_icon_anim_start = 0x7f0600c0;
    public static final int ksad_reward_author_icon_inner_width = 0x7f0600c1;
    public static final int ksad_reward_author_icon_stroke_width = 0x7f0600c2;
    public static final int ksad_reward_author_icon_width = 0x7f0600c3;
    public static final int ksad_reward_author_width = 0x7f0600c4;
    public static final int ksad_reward_follow_author_icon_margin_bottom = 0x7f0600c5;
    public static final int ksad_reward_follow_card_height = 0x7f0600c6;
    public static final int ksad_reward_follow_card_margin = 0x7f0600c7;
    public static final int ksad_reward_follow_card_width_horizontal = 0x7f0600c8;
    public static final int ksad_reward_follow_dialog_card_height = 0x7f0600c9;
    public static final int ksad_reward_follow_dialog_height = 0x7f0600ca;
    public static final int ksad_reward_follow_dialog_icon_size = 0x7f0600cb;
    public static final int ksad_reward_follow_dialog_width = 0x7f0600cc;
    public static final int ksad_reward_follow_end_card_height = 0x7f0600cd;
    public static final int ksad_reward_follow_end_height = 0x7f0600ce;
    public static final int ksad_reward_follow_end_width = 0x7f0600cf;
    public static final int ksad_reward_follow_logo_margin_bottom = 0x7f0600d0;
    public static final int ksad_reward_followed_card_height = 0x7f0600d1;
    public static final int ksad_reward_followed_card_width = 0x7f0600d2;
    /**
     * The jinniu_ fields, 0xd3 to 0xe1, are grouped as card, dialog, end and logo. card_height and
     * card_height_full are neighbours at 0xd4 and 0xd5 because the shorter name sorts first.
     */
    public static final int ksad_reward_jinniu_card_btn_height = 0x7f0600d3;
    public static final int ksad_reward_jinniu_card_height = 0x7f0600d4;
    public static final int ksad_reward_jinniu_card_height_full = 0x7f0600d5;
    public static final int ksad_reward_jinniu_card_icon_size = 0x7f0600d6;
    public static final int ksad_reward_jinniu_card_margin = 0x7f0600d7;
    public static final int ksad_reward_jinniu_card_padding = 0x7f0600d8;
    public static final int ksad_reward_jinniu_dialog_close_size = 0x7f0600d9;
    public static final int ksad_reward_jinniu_dialog_height = 0x7f0600da;
    public static final int ksad_reward_jinniu_dialog_icon_size = 0x7f0600db;
    public static final int ksad_reward_jinniu_dialog_width = 0x7f0600dc;
    public static final int ksad_reward_jinniu_end_height = 0x7f0600dd;
    public static final int ksad_reward_jinniu_end_icon_size = 0x7f0600de;
    public static final int ksad_reward_jinniu_end_max_width = 0x7f0600df;
    public static final int ksad_reward_jinniu_end_origin_text_size = 0x7f0600e0;
    public static final int ksad_reward_jinniu_logo_margin_bottom = 0x7f0600e1;
    public static final int ksad_reward_js_actionbar_height = 0x7f0600e2;
    public static final int ksad_reward_middle_end_card_logo_view_height = 0x7f0600e3;
    public static final int ksad_reward_middle_end_card_logo_view_margin_bottom = 0x7f0600e4;
    public static final int ksad_reward_native_normal_actionbar_height = 0x7f0600e5;
    /**
     * reward_order_ fields run 0xe6 to 0xf3, covering card, coupon, dialog, end dialog, logo and
     * price sizes.
     */
    public static final int ksad_reward_order_card_coupon_height = 0x7f0600e6;
    public static final int ksad_reward_order_card_height = 0x7f0600e7;
    public static final int ksad_reward_order_card_icon_size = 0x7f0600e8;
    public static final int ksad_reward_order_card_margin = 0x7f0600e9;
    public static final int ksad_reward_order_card_padding = 0x7f0600ea;
    public static final int ksad_reward_order_coupon_divider = 0x7f0600eb;
    public static final int ksad_reward_order_dialog_height = 0x7f0600ec;
    public static final int ksad_reward_order_dialog_icon_size = 0x7f0600ed;
    public static final int ksad_reward_order_dialog_width = 0x7f0600ee;
    public static final int ksad_reward_order_end_dialog_height = 0x7f0600ef;
    public static final int ksad_reward_order_end_dialog_width = 0x7f0600f0;
    public static final int ksad_reward_order_logo_margin_bottom = 0x7f0600f1;
    public static final int ksad_reward_order_original_price_size = 0x7f0600f2;
    public static final int ksad_reward_order_price_size = 0x7f0600f3;
    /**
     * Nine playable_pre_tips_ fields at 0xf4 to 0xfc. margin_bottom and
     * margin_bottom_without_actionbar are separate IDs, so choosing between them is left to the
     * caller and is not encoded here.
     */
    public static final int ksad_reward_playable_pre_tips_default_margin_bottom = 0x7f0600f4;
    public static final int ksad_reward_playable_pre_tips_height = 0x7f0600f5;
    public static final int ksad_reward_playable_pre_tips_icon_padding = 0x7f0600f6;
    public static final int ksad_reward_playable_pre_tips_icon_size = 0x7f0600f7;
    public static final int ksad_reward_playable_pre_tips_margin_bottom = 0x7f0600f8;
    public static final int ksad_reward_playable_pre_tips_margin_bottom_without_actionbar = 0x7f0600f9;
    public static final int ksad_reward_playable_pre_tips_margin_right = 0x7f0600fa;
    public static final int ksad_reward_playable_pre_tips_transx = 0x7f0600fb;
    public static final int ksad_reward_playable_pre_tips_width = 0x7f0600fc;
    public static final int ksad_reward_shake_center_hand_size = 0x7f0600fd;
    public static final int ksad_reward_shake_center_icon_size = 0x7f0600fe;
    public static final int ksad_reward_shake_center_tips_height = 0x7f0600ff;
    /**
     * The count passes 255 here: the previous field is 0x7f0600ff and this one is 0x7f060100. The
     * carry stays inside the low 16 bits, so the 0x7f06 prefix is unchanged and the index simply
     * goes from 255 to 256.
     */
    public static final int ksad_reward_shake_center_tips_start_width = 0x7f060100;
    public static final int ksad_reward_shake_center_tips_width = 0x7f060101;
    public static final int ksad_reward_shake_tips_height = 0x7f060102;
    public static final int ksad_reward_shake_tips_icon_marginBottom = 0x7f060103;
    public static final int ksad_reward_shake_tips_icon_marginLeft = 0x7f060104;
    public static final int ksad_reward_shake_tips_icon_padding = 0x7f060105;
    public static final int ksad_reward_shake_tips_icon_size = 0x7f060106;
    public static final int ksad_reward_shake_tips_icon_stroke_size = 0x7f060107;
    public static final int ksad_reward_shake_tips_title_marginBottom = 0x7f060108;
    public static final int ksad_reward_shake_tips_width = 0x7f060109;
    public static final int ksad_reward_task_dialog_height = 0x7f06010a;
    public static final int ksad_reward_task_dialog_width = 0x7f06010b;
    /**
     * One seek_bar_ field and ten skip_view_ fields, 0x10c to 0x116. Together they give the skip
     * view's divider sizes and margins, padding, radius, text size and overall width and height.
     */
    public static final int ksad_seek_bar_progress_text_margin = 0x7f06010c;
    public static final int ksad_skip_view_divider_height = 0x7f06010d;
    public static final int ksad_skip_view_divider_margin_horizontal = 0x7f06010e;
    public static final int ksad_skip_view_divider_margin_left = 0x7f06010f;
    public static final int ksad_skip_view_divider_margin_vertical = 0x7f060110;
    public static final int ksad_skip_view_divider_width = 0x7f060111;
    public static final int ksad_skip_view_height = 0x7f060112;
    public static final int ksad_skip_view_padding_horizontal = 0x7f060113;
    public static final int ksad_skip_view_radius = 0x7f060114;
    public static final int ksad_skip_view_text_size = 0x7f060115;
    public static final int ksad_skip_view_width = 0x7f060116;
    /**
     * splash_ fields take 0x117 to 0x12a. The endcard and hand_bg names end in h or w, and since h
     * sorts before w, each height ID comes one before its width, as with 0x11a and 0x11b.
     */
    public static final int ksad_splash_actionbar_height = 0x7f060117;
    public static final int ksad_splash_actionbar_margin_bottom = 0x7f060118;
    public static final int ksad_splash_actionbar_width = 0x7f060119;
    public static final int ksad_splash_endcard_app_iconh = 0x7f06011a;
    public static final int ksad_splash_endcard_app_iconw = 0x7f06011b;
    public static final int ksad_splash_endcard_gift_iconh = 0x7f06011c;
    public static final int ksad_splash_endcard_gift_iconw = 0x7f06011d;
    public static final int ksad_splash_endcard_title_iconh = 0x7f06011e;
    public static final int ksad_splash_endcard_title_iconw = 0x7f06011f;
    public static final int ksad_splash_hand_bgh = 0x7f060120;
    public static final int ksad_splash_hand_bgw = 0x7f060121;
    public static final int ksad_splash_rotate_view_height = 0x7f060122;
    public static final int ksad_splash_rotate_view_margin_bottom = 0x7f060123;
    public static final int ksad_splash_rotate_view_margin_top = 0x7f060124;
    public static final int ksad_splash_rotate_view_width = 0x7f060125;
    public static final int ksad_splash_shake_animator_height = 0x7f060126;
    public static final int ksad_splash_shake_view_height = 0x7f060127;
    public static final int ksad_splash_shake_view_margin_bottom = 0x7f060128;
    public static final int ksad_splash_shake_view_margin_top = 0x7f060129;
    public static final int ksad_splash_shake_view_width = 0x7f06012a;
    /**
     * Last ksad_ field, at 0x12b. It and ksad_activity_title_bar_height near the top of the run
     * are distinct entries despite their shared ending.
     */
    public static final int ksad_title_bar_height = 0x7f06012b;
    /**
     * Eleven mbridge_video_common_alertview_ fields, 0x12c to 0x136, sizing an alert view's
     * padding, button, content area and title. contentview_maxwidth and contentview_minwidth are
     * separate IDs, so each bound is read on its own.
     */
    public static final int mbridge_video_common_alertview_bg_padding = 0x7f06012c;
    public static final int mbridge_video_common_alertview_button_height = 0x7f06012d;
    public static final int mbridge_video_common_alertview_button_margintop = 0x7f06012e;
    public static final int mbridge_video_common_alertview_button_radius = 0x7f06012f;
    public static final int mbridge_video_common_alertview_button_textsize = 0x7f060130;
    public static final int mbridge_video_common_alertview_button_width = 0x7f060131;
    public static final int mbridge_video_common_alertview_content_margintop = 0x7f060132;
    public static final int mbridge_video_common_alertview_content_size = 0x7f060133;
    public static final int mbridge_video_common_alertview_contentview_maxwidth = 0x7f060134;
    public static final int mbridge_video_common_alertview_contentview_minwidth = 0x7f060135;
    public static final int mbridge_video_common_alertview_title_size = 0x7f060136;
    /**
     * Fifteen notification_ sizes, 0x137 to 0x145, covering icons, paddings, margins and text
     * sizes.
     */
    public static final int notification_action_icon_size = 0x7f060137;
    public static final int notification_action_text_size = 0x7f060138;
    public static final int notification_big_circle_margin = 0x7f060139;
    public static final int notification_content_margin_start = 0x7f06013a;
    public static final int notification_large_icon_height = 0x7f06013b;
    public static final int notification_large_icon_width = 0x7f06013c;
    public static final int notification_main_column_padding_top = 0x7f06013d;
    public static final int notification_media_narrow_margin = 0x7f06013e;
    public static final int notification_right_icon_size = 0x7f06013f;
    public static final int notification_right_side_padding_top = 0x7f060140;
    public static final int notification_small_icon_background_padding = 0x7f060141;
    public static final int notification_small_icon_size_as_large = 0x7f060142;
    public static final int notification_subtext_size = 0x7f060143;
    public static final int notification_top_pad = 0x7f060144;
    public static final int notification_top_pad_large_text = 0x7f060145;
    /**
     * Eight test_ fields, 0x146 to 0x14d. They are numbered in the same sequence as every other
     * entry and resolve the same way.
     */
    public static final int test_accessauth_iv_height = 0x7f060146;
    public static final int test_accessauth_iv_width = 0x7f060147;
    public static final int test_checkin_addicon_height = 0x7f060148;
    public static final int test_identity_faceiv_height = 0x7f060149;
    public static final int test_identity_iv_height = 0x7f06014a;
    public static final int test_identity_iv_width = 0x7f06014b;
    public static final int test_layout_height = 0x7f06014c;
    public static final int test_lease_iv_height = 0x7f06014d;
    /**
     * The text_size_ names sort as strings, not numbers: text_size_10 through text_size_26 come
     * first and text_size_8 lands last. The IDs therefore do not rise with the size in the name,
     * and one field's ID cannot be worked out from another's digits. For example, text_size_20 is
     * 0x157 while text_size_8 is 0x15b.
     */
    public static final int text_size_10 = 0x7f06014e;
    public static final int text_size_11 = 0x7f06014f;
    public static final int text_size_12 = 0x7f060150;
    public static final int text_size_13 = 0x7f060151;
    public static final int text_size_14 = 0x7f060152;
    public static final int text_size_15 = 0x7f060153;
    public static final int text_size_16 = 0x7f060154;
    public static final int text_size_17 = 0x7f060155;
    public static final int text_size_18 = 0x7f060156;
    public static final int text_size_20 = 0x7f060157;
    public static final int text_size_22 = 0x7f060158;
    public static final int text_size_25 = 0x7f060159;
    public static final int text_size_26 = 0x7f06015a;
    /**
     * Final field, 0x15b or 347 in decimal, the last of the indices 0 through 347 that make up the
     * 348 entries.
     */
    public static final int text_size_8 = 0x7f06015b;
}
