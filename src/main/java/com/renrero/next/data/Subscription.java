package com.renrero.next.data;

import org.json.JSONObject;

/**
 * A subscription offered in the store, as the server describes it.
 */
public final class Subscription implements SubscriptionOptions.PurchaseItem {
    public String price;
    public String merchantProductId;
    public String infoUrl;
    public boolean inAppAllowed;
    private boolean available;
    private boolean allowed;

    public Subscription(JSONObject json) {
        price = json.optString("price_str");
        merchantProductId = json.optString("merchant_product_id");
        infoUrl = json.optString("info_url", null);
        inAppAllowed = json.optInt("in_app_allowed") == 1;
        available = json.optInt("available") == 1;
        allowed = !json.optBoolean("restricted");
    }

    /** Whether the subscription may be offered at all. */
    public boolean isAvailable() {
        return available;
    }

    /** Whether no restriction keeps this account from buying it. */
    public boolean isAllowed() {
        return allowed;
    }
}
