/*
 * Declares accessor pairs for a deal record in the realmGet$/realmSet$ form, covering its id,
 * availability rules, discount settings, minimum order and list of selections. Each getter has a
 * setter of the same type, and the selections are held as a RealmList of OODealItem records.
 */
package io.realm;

import store.dpos.com.v2.model.menu.deal.OODealItem;

/**
 * Every numeric field here, including id, is boxed, so getters for id, min_order or
 * limit_per_customer may return null when no value has been stored.
 */
public interface store_dpos_com_v2_model_menu_deal_OODealRealmProxyInterface {
    public Long realmGet$id();
    public Integer realmGet$allow_auto_discount();
    public String realmGet$available_before_time();
    public String realmGet$build_date();
    public Integer realmGet$client_id();
    public String realmGet$days_available();
    public Integer realmGet$deal_active();
    public String realmGet$deal_plu();
    public String realmGet$description();
    public Integer realmGet$discount_cheapest_item();
    public String realmGet$discount_cheapest_item_plu();
    public Integer realmGet$display_deal_always();
    public Integer realmGet$limit_per_customer();
    /**
     * min_order is the only Double in this interface and has the same type as the item prices
     * SellShop and SellDelivery, so comparing them needs no conversion.
     */
    public Double realmGet$min_order();
    public Integer realmGet$pickup_only();
    public String realmGet$print_description();
    public RealmList<OODealItem> realmGet$selections();
    public String realmGet$ItemDescription();
    public String realmGet$media_url();
    public void realmSet$id(Long value);
    public void realmSet$allow_auto_discount(Integer value);
    public void realmSet$available_before_time(String value);
    public void realmSet$build_date(String value);
    public void realmSet$client_id(Integer value);
    public void realmSet$days_available(String value);
    public void realmSet$deal_active(Integer value);
    public void realmSet$deal_plu(String value);
    public void realmSet$description(String value);
    public void realmSet$discount_cheapest_item(Integer value);
    public void realmSet$discount_cheapest_item_plu(String value);
    public void realmSet$display_deal_always(Integer value);
    public void realmSet$limit_per_customer(Integer value);
    public void realmSet$min_order(Double value);
    public void realmSet$pickup_only(Integer value);
    public void realmSet$print_description(String value);
    /**
     * Setting selections replaces the whole RealmList of OODealItem records in one call, because
     * this interface has no method that changes a single selection.
     */
    public void realmSet$selections(RealmList<OODealItem> value);
    public void realmSet$ItemDescription(String value);
    public void realmSet$media_url(String value);
}
