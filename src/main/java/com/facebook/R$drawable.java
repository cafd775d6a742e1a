/*
 * Maps each drawable name to a fixed int identifier through public static final fields, with no
 * methods, no instances and nothing that changes at run time. Values rise strictly from top to
 * bottom, which keeps each identifier unique within the class. The smallest value, 2131230726, is
 * above every value in R$dimen. The ints carry no type of their own, so nothing here stops a
 * drawable id from being passed where a dimension id is expected, and only the declaring class
 * tells them apart. Each field is a compile-time constant that javac inlines into the classes
 * reading it, so a changed value needs those classes recompiled.
 */
package com.facebook;

/**
 * The binary name com.facebook.R$drawable matches that of a nested class drawable inside a class
 * com.facebook.R, so only one of the two can be present in a program.
 */
public final class R$drawable {
    /**
     * The 83 abc_ fields fill 2131230726 to 2131230808 with no gaps, since the last value minus
     * the first is 82, one less than the field count.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
    public static final int abc_action_bar_item_background_material = 2131230727;
    public static final int abc_btn_borderless_material = 2131230728;
    public static final int abc_btn_check_material = 2131230729;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
    public static final int abc_btn_colored_material = 2131230732;
    public static final int abc_btn_default_mtrl_shape = 2131230733;
    public static final int abc_btn_radio_material = 2131230734;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
    public static final int abc_cab_background_internal_bg = 2131230739;
    public static final int abc_cab_background_top_material = 2131230740;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
    public static final int abc_control_background_material = 2131230742;
    public static final int abc_dialog_material_background = 2131230743;
    public static final int abc_edit_text_material = 2131230744;
    public static final int abc_ic_ab_back_material = 2131230745;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
    public static final int abc_ic_clear_material = 2131230747;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
    public static final int abc_ic_go_search_api_material = 2131230749;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
    public static final int abc_ic_menu_overflow_material = 2131230752;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
    public static final int abc_ic_search_api_material = 2131230756;
    public static final int abc_ic_star_black_16dp = 2131230757;
    public static final int abc_ic_star_black_36dp = 2131230758;
    public static final int abc_ic_star_black_48dp = 2131230759;
    public static final int abc_ic_star_half_black_16dp = 2131230760;
    public static final int abc_ic_star_half_black_36dp = 2131230761;
    public static final int abc_ic_star_half_black_48dp = 2131230762;
    public static final int abc_ic_voice_search_api_material = 2131230763;
    public static final int abc_item_background_holo_dark = 2131230764;
    public static final int abc_item_background_holo_light = 2131230765;
    public static final int abc_list_divider_mtrl_alpha = 2131230766;
    public static final int abc_list_focused_holo = 2131230767;
    public static final int abc_list_longpressed_holo = 2131230768;
    public static final int abc_list_pressed_holo_dark = 2131230769;
    public static final int abc_list_pressed_holo_light = 2131230770;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230771;
    public static final int abc_list_selector_background_transition_holo_light = 2131230772;
    public static final int abc_list_selector_disabled_holo_dark = 2131230773;
    public static final int abc_list_selector_disabled_holo_light = 2131230774;
    public static final int abc_list_selector_holo_dark = 2131230775;
    public static final int abc_list_selector_holo_light = 2131230776;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230777;
    public static final int abc_popup_background_mtrl_mult = 2131230778;
    public static final int abc_ratingbar_indicator_material = 2131230779;
    public static final int abc_ratingbar_material = 2131230780;
    public static final int abc_ratingbar_small_material = 2131230781;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230782;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230783;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230784;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230785;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230786;
    public static final int abc_seekbar_thumb_material = 2131230787;
    public static final int abc_seekbar_tick_mark_material = 2131230788;
    public static final int abc_seekbar_track_material = 2131230789;
    public static final int abc_spinner_mtrl_am_alpha = 2131230790;
    public static final int abc_spinner_textfield_background_material = 2131230791;
    public static final int abc_switch_thumb_material = 2131230792;
    public static final int abc_switch_track_mtrl_alpha = 2131230793;
    public static final int abc_tab_indicator_material = 2131230794;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230795;
    public static final int abc_text_cursor_material = 2131230796;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230797;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230798;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230799;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230800;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230801;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230802;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230803;
    public static final int abc_textfield_default_mtrl_alpha = 2131230804;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230805;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230806;
    public static final int abc_textfield_search_material = 2131230807;
    /**
     * This field closes the abc_ run at 2131230808. The next value, at
     * com_facebook_auth_dialog_background, jumps to 2131231266, so the ints between them belong to
     * no field here.
     */
    public static final int abc_vector_test = 2131230808;
    /**
     * The 28 com_facebook_ fields run unbroken from 2131231266 to 2131231293, each one its
     * predecessor plus 1.
     */
    public static final int com_facebook_auth_dialog_background = 2131231266;
    public static final int com_facebook_auth_dialog_cancel_background = 2131231267;
    public static final int com_facebook_auth_dialog_header_background = 2131231268;
    public static final int com_facebook_button_background = 2131231269;
    public static final int com_facebook_button_icon = 2131231270;
    public static final int com_facebook_button_icon_blue = 2131231271;
    public static final int com_facebook_button_icon_white = 2131231272;
    public static final int com_facebook_button_like_background = 2131231273;
    public static final int com_facebook_button_like_icon_selected = 2131231274;
    public static final int com_facebook_button_login_background = 2131231275;
    public static final int com_facebook_button_login_logo = 2131231276;
    public static final int com_facebook_button_login_silver_background = 2131231277;
    public static final int com_facebook_button_send_background = 2131231278;
    public static final int com_facebook_button_send_icon_blue = 2131231279;
    public static final int com_facebook_button_send_icon_white = 2131231280;
    public static final int com_facebook_close = 2131231281;
    public static final int com_facebook_favicon_blue = 2131231282;
    public static final int com_facebook_profile_picture_blank_portrait = 2131231283;
    public static final int com_facebook_profile_picture_blank_square = 2131231284;
    public static final int com_facebook_send_button_icon = 2131231285;
    public static final int com_facebook_tooltip_black_background = 2131231286;
    public static final int com_facebook_tooltip_black_bottomnub = 2131231287;
    public static final int com_facebook_tooltip_black_topnub = 2131231288;
    public static final int com_facebook_tooltip_black_xout = 2131231289;
    public static final int com_facebook_tooltip_blue_background = 2131231290;
    public static final int com_facebook_tooltip_blue_bottomnub = 2131231291;
    public static final int com_facebook_tooltip_blue_topnub = 2131231292;
    public static final int com_facebook_tooltip_blue_xout = 2131231293;
    /**
     * The nine messenger_ ids take 2131232061 to 2131232069 in name order, each one above the
     * last.
     */
    public static final int messenger_bubble_large_blue = 2131232061;
    public static final int messenger_bubble_large_white = 2131232062;
    public static final int messenger_bubble_small_blue = 2131232063;
    public static final int messenger_bubble_small_white = 2131232064;
    public static final int messenger_button_blue_bg_round = 2131232065;
    public static final int messenger_button_blue_bg_selector = 2131232066;
    public static final int messenger_button_send_round_shadow = 2131232067;
    public static final int messenger_button_white_bg_round = 2131232068;
    public static final int messenger_button_white_bg_selector = 2131232069;
    /**
     * Only the first seven notification ids, 2131232077 to 2131232083, are consecutive. After them
     * the numbering skips 2131232084 to 2131232087, then 2131232089 and 2131232093, so six values
     * inside this block have no field.
     */
    public static final int notification_action_background = 2131232077;
    public static final int notification_bg = 2131232078;
    public static final int notification_bg_low = 2131232079;
    public static final int notification_bg_low_normal = 2131232080;
    public static final int notification_bg_low_pressed = 2131232081;
    public static final int notification_bg_normal = 2131232082;
    public static final int notification_bg_normal_pressed = 2131232083;
    /**
     * This value, 2131232088, follows 2131232083 and leaves the widest gap inside the notification
     * block: four values.
     */
    public static final int notification_icon_background = 2131232088;
    public static final int notification_template_icon_bg = 2131232090;
    public static final int notification_template_icon_low_bg = 2131232091;
    public static final int notification_tile_bg = 2131232092;
    /**
     * This is the largest value in the class. A plain range test from 2131230726 up to this number
     * would also accept the skipped values that no field holds.
     */
    public static final int notify_panel_notification_icon_bg = 2131232094;

    /**
     * The constructor is private and empty, so the class cannot be instantiated from outside.
     * Because the class is also final, it serves only as a holder for these constants.
     */
    private R$drawable() {
    }
}
