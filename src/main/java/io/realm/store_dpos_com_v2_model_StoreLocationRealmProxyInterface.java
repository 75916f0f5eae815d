/*
 * Declares paired read and write accessors, named with realmGet$ and realmSet$ prefixes, for the
 * fields of a store location record: its coordinates, client and account identity, contact and
 * address text, payment options, theme styling and store-mode flags.
 */
package io.realm;

import store.dpos.com.v2.model.PaymentTypes;

/**
 * Each getter has a matching setter of the same value type, so a field is read and written only
 * through these calls.
 */
public interface store_dpos_com_v2_model_StoreLocationRealmProxyInterface {
    public String realmGet$alertText();
    public void realmSet$alertText(String value);
    /**
     * The coordinates are primitive doubles, so they can never be null; an unset location has to
     * be expressed as some numeric value.
     */
    public double realmGet$lat();
    public void realmSet$lat(double value);
    public double realmGet$lng();
    public void realmSet$lng(double value);
    public String realmGet$clientUrl();
    public void realmSet$clientUrl(String value);
    public String realmGet$clientCode();
    public void realmSet$clientCode(String value);
    /**
     * The client and account ids are primitive ints, unlike the boxed flags further down, so they
     * always carry a number.
     */
    public int realmGet$clientId();
    public void realmSet$clientId(int value);
    public String realmGet$clientSuburb();
    public void realmSet$clientSuburb(String value);
    public String realmGet$clientAccountName();
    public void realmSet$clientAccountName(String value);
    public String realmGet$clientPhone();
    public void realmSet$clientPhone(String value);
    public String realmGet$timeZone();
    public void realmSet$timeZone(String value);
    public String realmGet$clientPostCode();
    public void realmSet$clientPostCode(String value);
    public String realmGet$clientState();
    public void realmSet$clientState(String value);
    public String realmGet$clientAddress();
    public void realmSet$clientAddress(String value);
    public int realmGet$accountId();
    public void realmSet$accountId(int value);
    public String realmGet$storeName();
    public void realmSet$storeName(String value);
    /**
     * Payment options are a reference to a separate PaymentTypes object rather than a plain value,
     * and as a reference type it may be null.
     */
    public PaymentTypes realmGet$paymentTypes();
    public void realmSet$paymentTypes(PaymentTypes value);
    /**
     * The theme colours and images are plain strings, and no format is enforced at this level.
     */
    public String realmGet$themeHeaderColor();
    public void realmSet$themeHeaderColor(String value);
    public String realmGet$themeFontColor();
    public void realmSet$themeFontColor(String value);
    public String realmGet$themeBgColor();
    public void realmSet$themeBgColor(String value);
    public String realmGet$themePrimaryColor();
    public void realmSet$themePrimaryColor(String value);
    public String realmGet$themeSecondaryColor();
    public void realmSet$themeSecondaryColor(String value);
    public String realmGet$themeButtonColor();
    public void realmSet$themeButtonColor(String value);
    public String realmGet$themeLabelColor();
    public void realmSet$themeLabelColor(String value);
    public String realmGet$themeButtonTextColor();
    public void realmSet$themeButtonTextColor(String value);
    public String realmGet$themeLogoImage();
    public void realmSet$themeLogoImage(String value);
    public String realmGet$themeBgImage();
    public void realmSet$themeBgImage(String value);
    /**
     * These three flags use boxed Integer, so null is possible; unboxing a null into an int throws
     * a NullPointerException.
     */
    public Integer realmGet$deliveryOnlyStore();
    public void realmSet$deliveryOnlyStore(Integer value);
    public Integer realmGet$pickupOnlyStore();
    public void realmSet$pickupOnlyStore(Integer value);
    public Integer realmGet$hideDistance();
    public void realmSet$hideDistance(Integer value);
}
