/*
 * Holds a second name-to-int table in the same form: static final int fields, some set where
 * declared and the rest assigned once in the static initializer. The values rise in declaration
 * order from 2131427328 to 2131427472.
 */
package app.resid;

public final class LayoutIds {

    /**
     * This is a blank final set to 2131427328 in the static block. Like every field here without
     * an initializer, it is read at run time and cannot be used as a switch case label.
     */
    public static final int abc_action_bar_title_item;
    public static final int abc_action_bar_up_container = 2131427329;
    public static final int abc_action_menu_item_layout;
    public static final int abc_action_menu_layout;
    public static final int abc_action_mode_bar = 2131427332;
    public static final int abc_action_mode_close_item_material;
    public static final int abc_activity_chooser_view = 2131427334;
    public static final int abc_activity_chooser_view_list_item = 2131427335;
    public static final int abc_alert_dialog_button_bar_material = 2131427336;
    public static final int abc_alert_dialog_material = 2131427337;
    public static final int abc_alert_dialog_title_material = 2131427338;
    public static final int abc_cascading_menu_item_layout;
    public static final int abc_dialog_title_material;
    public static final int abc_expanded_menu_layout;
    public static final int abc_list_menu_item_checkbox;
    public static final int abc_list_menu_item_icon;
    public static final int abc_list_menu_item_layout;
    public static final int abc_list_menu_item_radio;
    public static final int abc_popup_menu_header_item_layout;
    public static final int abc_popup_menu_item_layout;
    /**
     * The one-step run that starts at 2131427328 continues unbroken through 2131427355 at
     * abc_tooltip, seven lines below.
     */
    public static final int abc_screen_content_include = 2131427348;
    public static final int abc_screen_simple;
    public static final int abc_screen_simple_overlay_action_mode;
    public static final int abc_screen_toolbar;
    public static final int abc_search_dropdown_item_icons_2line;
    public static final int abc_search_view;
    public static final int abc_select_dialog_material = 2131427354;
    public static final int abc_tooltip;
    /**
     * 2131427380 follows 2131427355. The values jump again to 2131427454 on the next line, and
     * from there to the end they are not all consecutive.
     */
    public static final int custom_dialog = 2131427380;
    public static final int notification_action = 2131427454;
    public static final int notification_action_tombstone = 2131427455;
    public static final int notification_template_custom_big = 2131427462;
    public static final int notification_template_icon_group = 2131427463;
    public static final int notification_template_part_chronometer = 2131427467;
    public static final int notification_template_part_time = 2131427468;
    public static final int select_dialog_item_material = 2131427469;
    public static final int select_dialog_multichoice_material = 2131427470;
    public static final int select_dialog_singlechoice_material = 2131427471;
    /**
     * This is the only blank final after the run of in-place constants above it. Its value,
     * 2131427472, is assigned at the end of the static block, one past
     * select_dialog_singlechoice_material's 2131427471.
     */
    public static final int support_simple_spinner_dropdown_item;

    static {
        abc_action_bar_title_item = 2131427328;
        abc_action_menu_item_layout = 2131427330;
        abc_action_menu_layout = 2131427331;
        abc_action_mode_close_item_material = 2131427333;
        abc_cascading_menu_item_layout = 2131427339;
        abc_dialog_title_material = 2131427340;
        abc_expanded_menu_layout = 2131427341;
        abc_list_menu_item_checkbox = 2131427342;
        abc_list_menu_item_icon = 2131427343;
        abc_list_menu_item_layout = 2131427344;
        abc_list_menu_item_radio = 2131427345;
        abc_popup_menu_header_item_layout = 2131427346;
        abc_popup_menu_item_layout = 2131427347;
        abc_screen_simple = 2131427349;
        abc_screen_simple_overlay_action_mode = 2131427350;
        abc_screen_toolbar = 2131427351;
        abc_search_dropdown_item_icons_2line = 2131427352;
        abc_search_view = 2131427353;
        abc_tooltip = 2131427355;
        // Each blank final needs exactly one assignment in this block. Their order here does not
        // matter, because none of them reads another field.
        support_simple_spinner_dropdown_item = 2131427472;
    }
}
