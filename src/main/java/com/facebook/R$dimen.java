/*
 * Maps each dimension name to a fixed int identifier, with one public static final field per name
 * and no methods, instances or run-time state. Callers read a field by name and pass the int on,
 * since the class does no lookup of its own. Values rise strictly from top to bottom, so no two
 * fields share an identifier. Every value also lies below the smallest one in R$drawable, so a
 * dimension id never equals a drawable id. Each field is a compile-time constant, so javac copies
 * its value into every class that reads it.
 */
package com.facebook;

/**
 * The binary name com.facebook.R$dimen is the same one a nested class dimen inside a class
 * com.facebook.R would get, so the two cannot both be compiled into one program.
 */
public final class R$dimen {
    /**
     * The 71 abc_ fields run from 2131165184 here to 2131165257 at
     * abc_text_size_title_material_toolbar, a span of 74 values, and the three values no field
     * holds are 2131165215, 2131165216 and 2131165221. A changed number here does not reach
     * classes already compiled against the old one, because they carry the inlined value, so every
     * user must be recompiled along with it.
     */
    public static final int abc_action_bar_content_inset_material = 2131165184;
    public static final int abc_action_bar_content_inset_with_nav = 2131165185;
    public static final int abc_action_bar_default_height_material = 2131165186;
    public static final int abc_action_bar_default_padding_end_material = 2131165187;
    public static final int abc_action_bar_default_padding_start_material = 2131165188;
    public static final int abc_action_bar_elevation_material = 2131165189;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131165190;
    public static final int abc_action_bar_overflow_padding_end_material = 2131165191;
    public static final int abc_action_bar_overflow_padding_start_material = 2131165192;
    public static final int abc_action_bar_progress_bar_size = 2131165193;
    public static final int abc_action_bar_stacked_max_height = 2131165194;
    public static final int abc_action_bar_stacked_tab_max_width = 2131165195;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165196;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131165197;
    public static final int abc_action_button_min_height_material = 2131165198;
    public static final int abc_action_button_min_width_material = 2131165199;
    public static final int abc_action_button_min_width_overflow_material = 2131165200;
    public static final int abc_alert_dialog_button_bar_height = 2131165201;
    public static final int abc_button_inset_horizontal_material = 2131165202;
    public static final int abc_button_inset_vertical_material = 2131165203;
    public static final int abc_button_padding_horizontal_material = 2131165204;
    public static final int abc_button_padding_vertical_material = 2131165205;
    public static final int abc_cascading_menus_min_smallest_width = 2131165206;
    public static final int abc_config_prefDialogWidth = 2131165207;
    public static final int abc_control_corner_material = 2131165208;
    public static final int abc_control_inset_material = 2131165209;
    public static final int abc_control_padding_material = 2131165210;
    public static final int abc_dialog_fixed_height_major = 2131165211;
    public static final int abc_dialog_fixed_height_minor = 2131165212;
    public static final int abc_dialog_fixed_width_major = 2131165213;
    public static final int abc_dialog_fixed_width_minor = 2131165214;
    /**
     * Numbering jumps by 3 from abc_dialog_fixed_width_minor, 2131165214, to this field, leaving
     * 2131165215 and 2131165216 unnamed. Stepping through ids by adding 1 would therefore land on
     * values this class has no field for.
     */
    public static final int abc_dialog_min_width_major = 2131165217;
    public static final int abc_dialog_min_width_minor = 2131165218;
    public static final int abc_dialog_padding_material = 2131165219;
    public static final int abc_dialog_padding_top_material = 2131165220;
    /**
     * A one-value gap sits here as well, with 2131165221 skipped between
     * abc_dialog_padding_top_material at 2131165220 and this field at 2131165222.
     */
    public static final int abc_disabled_alpha_material_dark = 2131165222;
    public static final int abc_disabled_alpha_material_light = 2131165223;
    public static final int abc_dropdownitem_icon_width = 2131165224;
    public static final int abc_dropdownitem_text_padding_left = 2131165225;
    public static final int abc_dropdownitem_text_padding_right = 2131165226;
    public static final int abc_edit_text_inset_bottom_material = 2131165227;
    public static final int abc_edit_text_inset_horizontal_material = 2131165228;
    public static final int abc_edit_text_inset_top_material = 2131165229;
    public static final int abc_floating_window_z = 2131165230;
    public static final int abc_list_item_padding_horizontal_material = 2131165231;
    public static final int abc_panel_menu_list_width = 2131165232;
    public static final int abc_progress_bar_height_material = 2131165233;
    public static final int abc_search_view_preferred_height = 2131165234;
    public static final int abc_search_view_preferred_width = 2131165235;
    public static final int abc_seekbar_track_background_height_material = 2131165236;
    public static final int abc_seekbar_track_progress_height_material = 2131165237;
    public static final int abc_select_dialog_padding_start_material = 2131165238;
    public static final int abc_switch_padding = 2131165239;
    public static final int abc_text_size_body_1_material = 2131165240;
    public static final int abc_text_size_body_2_material = 2131165241;
    public static final int abc_text_size_button_material = 2131165242;
    public static final int abc_text_size_caption_material = 2131165243;
    public static final int abc_text_size_display_1_material = 2131165244;
    public static final int abc_text_size_display_2_material = 2131165245;
    public static final int abc_text_size_display_3_material = 2131165246;
    public static final int abc_text_size_display_4_material = 2131165247;
    public static final int abc_text_size_headline_material = 2131165248;
    public static final int abc_text_size_large_material = 2131165249;
    public static final int abc_text_size_medium_material = 2131165250;
    public static final int abc_text_size_menu_header_material = 2131165251;
    public static final int abc_text_size_menu_material = 2131165252;
    public static final int abc_text_size_small_material = 2131165253;
    public static final int abc_text_size_subhead_material = 2131165254;
    public static final int abc_text_size_subtitle_material_toolbar = 2131165255;
    public static final int abc_text_size_title_material = 2131165256;
    public static final int abc_text_size_title_material_toolbar = 2131165257;
    /**
     * The values stop running on from the abc_ block at this point, because 2131165257 is followed
     * by 2131165301. The three cardview_ ids from 2131165301 to 2131165303 are consecutive.
     */
    public static final int cardview_compat_inset_shadow = 2131165301;
    public static final int cardview_default_elevation = 2131165302;
    public static final int cardview_default_radius = 2131165303;
    /**
     * The 23 com_facebook_ fields take the unbroken run 2131165416 to 2131165438, so each one is
     * its predecessor plus 1.
     */
    public static final int com_facebook_auth_dialog_corner_radius = 2131165416;
    public static final int com_facebook_auth_dialog_corner_radius_oversized = 2131165417;
    public static final int com_facebook_button_corner_radius = 2131165418;
    public static final int com_facebook_button_login_corner_radius = 2131165419;
    public static final int com_facebook_likeboxcountview_border_radius = 2131165420;
    public static final int com_facebook_likeboxcountview_border_width = 2131165421;
    public static final int com_facebook_likeboxcountview_caret_height = 2131165422;
    public static final int com_facebook_likeboxcountview_caret_width = 2131165423;
    public static final int com_facebook_likeboxcountview_text_padding = 2131165424;
    public static final int com_facebook_likeboxcountview_text_size = 2131165425;
    public static final int com_facebook_likeview_edge_padding = 2131165426;
    public static final int com_facebook_likeview_internal_padding = 2131165427;
    public static final int com_facebook_likeview_text_size = 2131165428;
    public static final int com_facebook_profilepictureview_preset_size_large = 2131165429;
    public static final int com_facebook_profilepictureview_preset_size_normal = 2131165430;
    public static final int com_facebook_profilepictureview_preset_size_small = 2131165431;
    public static final int com_facebook_share_button_compound_drawable_padding = 2131165432;
    public static final int com_facebook_share_button_padding_bottom = 2131165433;
    public static final int com_facebook_share_button_padding_left = 2131165434;
    public static final int com_facebook_share_button_padding_right = 2131165435;
    public static final int com_facebook_share_button_padding_top = 2131165436;
    public static final int com_facebook_share_button_text_size = 2131165437;
    public static final int com_facebook_tooltip_horizontal_padding = 2131165438;
    /**
     * Names are in alphabetical order and values strictly rising, so both orders agree down the
     * whole class. A new field placed in name order keeps the values ascending only if its number
     * also falls between its neighbours' numbers.
     */
    public static final int disabled_alpha_material_dark = 2131165505;
    public static final int disabled_alpha_material_light = 2131165506;
    /**
     * The seven highlight_ and hint_ ids run unbroken from 2131165612 to 2131165618.
     */
    public static final int highlight_alpha_material_colored = 2131165612;
    public static final int highlight_alpha_material_dark = 2131165613;
    public static final int highlight_alpha_material_light = 2131165614;
    public static final int hint_alpha_material_dark = 2131165615;
    public static final int hint_alpha_material_light = 2131165616;
    public static final int hint_pressed_alpha_material_dark = 2131165617;
    public static final int hint_pressed_alpha_material_light = 2131165618;
    /**
     * The last block holds 15 notification_ ids, from 2131165700 to 2131165714 with no gaps.
     * 2131165714 is the largest value in the class and is still below 2131230726, the smallest in
     * R$drawable.
     */
    public static final int notification_action_icon_size = 2131165700;
    public static final int notification_action_text_size = 2131165701;
    public static final int notification_big_circle_margin = 2131165702;
    public static final int notification_content_margin_start = 2131165703;
    public static final int notification_large_icon_height = 2131165704;
    public static final int notification_large_icon_width = 2131165705;
    public static final int notification_main_column_padding_top = 2131165706;
    public static final int notification_media_narrow_margin = 2131165707;
    public static final int notification_right_icon_size = 2131165708;
    public static final int notification_right_side_padding_top = 2131165709;
    public static final int notification_small_icon_background_padding = 2131165710;
    public static final int notification_small_icon_size_as_large = 2131165711;
    public static final int notification_subtext_size = 2131165712;
    public static final int notification_top_pad = 2131165713;
    public static final int notification_top_pad_large_text = 2131165714;

    /**
     * The constructor is private and empty, so no code outside the class can create an instance,
     * and every value is reached through the static fields.
     */
    private R$dimen() {
    }
}
