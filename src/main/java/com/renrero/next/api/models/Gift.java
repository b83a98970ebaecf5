package com.renrero.next.api.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * A gift's picture: its id, the urls of its thumbnails (48, 96 and 256 px) and, for a gift of
 * stickers, the sticker pack it gives.
 */
public class Gift implements Parcelable {
    public static final Creator<Gift> CREATOR = new Creator<Gift>() {
        @Override
        public Gift createFromParcel(Parcel in) {
            return new Gift(in);
        }

        @Override
        public Gift[] newArray(int size) {
            return new Gift[size];
        }
    };
    public final int id;
    public final String thumbUrl;
    private final String thumb48;
    private final String thumb96;
    @Nullable
    public final Integer stickersProductId;

    public Gift(@NonNull JSONObject json) {
        id = json.optInt("id");
        thumb48 = json.optString("thumb_48");
        thumb96 = json.optString("thumb_96", thumb48);
        thumbUrl = json.optString("thumb_256", thumb96);
        stickersProductId = json.has("stickers_product_id") ? json.optInt("stickers_product_id") : null;
    }

    Gift(Parcel in) {
        id = in.readInt();
        thumbUrl = in.readString();
        thumb48 = in.readString();
        thumb96 = in.readString();
        stickersProductId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * The smallest thumbnail at least size px wide: 40 gives the 48 px one, 200 the 256 px one.
     */
    public String getImageUrl(int size) {
        return size <= 48 ? thumb48 : size <= 96 ? thumb96 : thumbUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(thumbUrl);
        dest.writeString(thumb48);
        dest.writeString(thumb96);
        dest.writeValue(stickersProductId);
    }
}
