package com.renrero.next.api.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * A gift as the catalogue offers it: its price in votes and the text shown for it, the regular
 * price when this one is reduced, how many are left (null when the gift is not limited) and
 * whether it can't be sent now, and the text that tells of it.
 */
public class CatalogedGift implements Parcelable {
    public static final Creator<CatalogedGift> CREATOR = new Creator<CatalogedGift>() {
        @Override
        public CatalogedGift createFromParcel(Parcel in) {
            return new CatalogedGift(in);
        }

        @Override
        public CatalogedGift[] newArray(int size) {
            return new CatalogedGift[size];
        }
    };
    public final Gift gift;
    public final int price;
    public final String priceText;
    public final int regularPrice;
    public final String regularPriceText;
    @Nullable
    public Integer remaining;
    public boolean disabled;
    public final String description;

    public CatalogedGift(@NonNull JSONObject json) {
        JSONObject giftJson = json.optJSONObject("gift");
        gift = new Gift(giftJson != null ? giftJson : new JSONObject());
        price = json.optInt("price");
        priceText = json.optString("price_str");
        regularPrice = json.optInt("real_price", price);
        regularPriceText = json.optString("real_price_str", priceText);
        remaining = json.has("gifts_left") ? json.optInt("gifts_left") : null;
        disabled = json.optInt("disabled") == 1;
        description = json.optString("description");
    }

    CatalogedGift(Parcel in) {
        gift = new Gift(in);
        price = in.readInt();
        priceText = in.readString();
        regularPrice = in.readInt();
        regularPriceText = in.readString();
        remaining = (Integer) in.readValue(Integer.class.getClassLoader());
        disabled = in.readInt() == 1;
        description = in.readString();
    }

    public boolean isLimited() {
        return remaining != null;
    }

    public boolean isSoldOut() {
        return remaining != null && remaining <= 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        gift.writeToParcel(dest, flags);
        dest.writeInt(price);
        dest.writeString(priceText);
        dest.writeInt(regularPrice);
        dest.writeString(regularPriceText);
        dest.writeValue(remaining);
        dest.writeInt(disabled ? 1 : 0);
        dest.writeString(description);
    }
}
