/*
 * Declares a get and set pair for each field of a menu header record, using the
 * realmGet$/realmSet$ naming form that Realm uses to reach a model's stored fields. The name after
 * the dollar sign is the field being read or written. Every getter has a setter that takes the
 * same type, so a value that is read can be written back unchanged.
 */
package io.realm;

/**
 * Numeric fields are boxed Integer or Long, not int or long, so a getter may return null for a
 * field that has no value, and callers must check for null before unboxing.
 */
public interface store_dpos_com_v2_model_menu_OOMenuHeaderRealmProxyInterface {
    public String realmGet$active_days();
    public String realmGet$active_times();
    public String realmGet$active_times_msg();
    public Integer realmGet$allow_additions();
    public Integer realmGet$allow_custom_button();
    public Integer realmGet$client_id();
    public Integer realmGet$customise_only();
    public Integer realmGet$disable_buttons();
    public Integer realmGet$hide_menu();
    public Integer realmGet$hide_size_option_menu();
    public String realmGet$mat_menu_status();
    public String realmGet$media_url();
    public String realmGet$menu_description_text_footer();
    public String realmGet$menu_description_text_header();
    /**
     * menu_id is the only Long here; the other numeric fields are Integer, so putting a menu_id
     * into an Integer needs a narrowing cast.
     */
    public Long realmGet$menu_id();
    public Integer realmGet$menu_order();
    public String realmGet$menu_title();
    public Integer realmGet$show_on_website_only();
    /**
     * today, like active_days and active_times, is a String, so any day or time logic must parse
     * it where it is used.
     */
    public String realmGet$today();
    public void realmSet$active_days(String value);
    public void realmSet$active_times(String value);
    public void realmSet$active_times_msg(String value);
    public void realmSet$allow_additions(Integer value);
    public void realmSet$allow_custom_button(Integer value);
    public void realmSet$client_id(Integer value);
    public void realmSet$customise_only(Integer value);
    public void realmSet$disable_buttons(Integer value);
    public void realmSet$hide_menu(Integer value);
    public void realmSet$hide_size_option_menu(Integer value);
    public void realmSet$mat_menu_status(String value);
    public void realmSet$media_url(String value);
    public void realmSet$menu_description_text_footer(String value);
    public void realmSet$menu_description_text_header(String value);
    public void realmSet$menu_id(Long value);
    public void realmSet$menu_order(Integer value);
    public void realmSet$menu_title(String value);
    public void realmSet$show_on_website_only(Integer value);
    public void realmSet$today(String value);
}
