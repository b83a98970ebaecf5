package com.renrero.next.data;

import com.vk.dto.common.Image;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A subscription offered in the store, as the server describes it.
 */
public final class Subscription implements SubscriptionOptions.PurchaseItem {
    public String price;
    public String merchantProductId;
    public String infoUrl;
    public boolean inAppAllowed;
    public String title;
    public String subtitle;
    public String description;
    public String billType;
    public Image image = Image.EMPTY;
    public long nextBillTime;
    public boolean purchased;
    private boolean available;
    private boolean allowed;

    public Subscription(JSONObject json) {
        price = json.optString("price_str");
        merchantProductId = json.optString("merchant_product_id");
        infoUrl = json.optString("info_url", null);
        inAppAllowed = json.optInt("in_app_allowed") == 1;
        available = json.optInt("available") == 1;
        allowed = !json.optBoolean("restricted");
        title = json.optString("title");
        subtitle = json.optString("subtitle");
        description = json.optString("description");
        billType = json.optString("bill_type");
        JSONArray images = json.optJSONArray("image");
        if (images != null) {
            try {
                image = new Image(images);
            } catch (JSONException ignored) {
            }
        }
        nextBillTime = json.optLong("next_bill_time");
        purchased = json.optInt("purchased") == 1;
    }

    /** Whether the subscription may be offered at all. */
    public boolean isAvailable() {
        return available;
    }

    /** Whether it can be bought here: offered, allowed, and sold in the app. */
    public boolean canPurchase() {
        return available && allowed && inAppAllowed;
    }

    /** Whether no restriction keeps this account from buying it. */
    public boolean isAllowed() {
        return allowed;
    }
}
