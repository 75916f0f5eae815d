/*
 * Declares accessor pairs for a menu item record: prices, flag-named fields, text fields, ids that
 * refer to a menu, group, subcategory and condiment group, and two child lists. The pairs use the
 * same realmGet$/realmSet$ form as the menu header interface, with one getter and one setter of
 * matching type per field. The item refers to its header through menu_id, which is a Long in both
 * interfaces, so the two values can be compared directly.
 */
package io.realm;

import store.dpos.com.v2.model.menu.OOMenuItemGroup;
import store.dpos.com.v2.model.menu.OOMenuItemOption;

/**
 * ItemDescription and item_description are separate fields with their own accessor pairs, as are
 * description, group_description and print_description, so writing one leaves the others
 * unchanged.
 */
public interface store_dpos_com_v2_model_menu_OOMenuItemRealmProxyInterface {
    public String realmGet$ItemDescription();
    public String realmGet$PLU();
    /**
     * Prices are boxed Double, so a missing price comes back as null rather than zero; check for
     * null before summing or comparing prices.
     */
    public Double realmGet$SellDelivery();
    public Double realmGet$SellShop();
    public Double realmGet$SellSpecial();
    public Integer realmGet$Special();
    public Long realmGet$SubCategoryID();
    public String realmGet$clean_title();
    public Long realmGet$condiment_group_id();
    public Integer realmGet$delivery_only();
    public String realmGet$description();
    public Integer realmGet$disable_additions();
    public String realmGet$disable_from_discount();
    public Integer realmGet$display_parent_only();
    public String realmGet$group_description();
    public Long realmGet$group_id();
    public String realmGet$group_name();
    public Integer realmGet$hide_customise_button();
    public Integer realmGet$hide_item();
    public Integer realmGet$hide_on_parent();
    /**
     * is_available is the only Boolean field; every other flag-named field, such as hide_item or
     * out_of_stock, is an Integer, so code that reads them compares numbers instead of testing a
     * boolean.
     */
    public Boolean realmGet$is_available();
    public Integer realmGet$is_halfhalf();
    public String realmGet$item_description();
    /**
     * item_groups and item_options hold linked OOMenuItemGroup and OOMenuItemOption records as a
     * RealmList, Realm's ordered list type, rather than as ids.
     */
    public RealmList<OOMenuItemGroup> realmGet$item_groups();
    public Long realmGet$item_id();
    public RealmList<OOMenuItemOption> realmGet$item_options();
    public String realmGet$media_url();
    public Long realmGet$menu_id();
    public Integer realmGet$no_options();
    public Integer realmGet$num_free_extra();
    public Integer realmGet$num_toppings();
    public Integer realmGet$out_of_stock();
    public Integer realmGet$pickup_only();
    public String realmGet$print_description();
    public Integer realmGet$priority();
    public Integer realmGet$round_nearest_5_cents();
    public String realmGet$special_today();
    public void realmSet$ItemDescription(String value);
    public void realmSet$PLU(String value);
    public void realmSet$SellDelivery(Double value);
    public void realmSet$SellShop(Double value);
    public void realmSet$SellSpecial(Double value);
    public void realmSet$Special(Integer value);
    public void realmSet$SubCategoryID(Long value);
    public void realmSet$clean_title(String value);
    public void realmSet$condiment_group_id(Long value);
    public void realmSet$delivery_only(Integer value);
    public void realmSet$description(String value);
    public void realmSet$disable_additions(Integer value);
    public void realmSet$disable_from_discount(String value);
    public void realmSet$display_parent_only(Integer value);
    public void realmSet$group_description(String value);
    public void realmSet$group_id(Long value);
    public void realmSet$group_name(String value);
    public void realmSet$hide_customise_button(Integer value);
    public void realmSet$hide_item(Integer value);
    public void realmSet$hide_on_parent(Integer value);
    public void realmSet$is_available(Boolean value);
    public void realmSet$is_halfhalf(Integer value);
    public void realmSet$item_description(String value);
    /**
     * The list setters replace the field's whole RealmList in one call; this interface has no
     * method that adds or removes a single entry.
     */
    public void realmSet$item_groups(RealmList<OOMenuItemGroup> value);
    public void realmSet$item_id(Long value);
    public void realmSet$item_options(RealmList<OOMenuItemOption> value);
    public void realmSet$media_url(String value);
    public void realmSet$menu_id(Long value);
    public void realmSet$no_options(Integer value);
    public void realmSet$num_free_extra(Integer value);
    public void realmSet$num_toppings(Integer value);
    public void realmSet$out_of_stock(Integer value);
    public void realmSet$pickup_only(Integer value);
    public void realmSet$print_description(String value);
    public void realmSet$priority(Integer value);
    public void realmSet$round_nearest_5_cents(Integer value);
    public void realmSet$special_today(String value);
}
