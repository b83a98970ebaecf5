/*
 * Holds one row of detail data (title, subtitle, value, tag, link, intents and a clickable flag)
 * and can be written to and rebuilt from a Parcel. The shorter constructors chain to the widest
 * one, filling the missing value, tag and intent with null and clickable with false.
 */
package com.vk.profile.data;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public class DetailsItem implements Parcelable {
    public static final Creator<DetailsItem> CREATOR = new Creator<DetailsItem>() {
        public final DetailsItem createFromParcel(Parcel parcel) {
            return new DetailsItem(parcel);
        }

        public final DetailsItem[] newArray(int size) {
            return new DetailsItem[size];
        }
    };
    /**
     * Not written to the parcel, so it is null after the item is rebuilt from one.
     */
    public CharSequence label;
    public Intent intent;
    public Intent secondaryIntent;
    /**
     * Defaults to 1; no constructor sets it, and only reading from a parcel overwrites it.
     */
    public int type = 1;
    public String url;
    public String title;
    public String subtitle;
    public String value;
    public String tag;
    public boolean clickable;

    public DetailsItem(String title, String subtitle) {
        this(title, subtitle, null);
    }

    public DetailsItem(String title, String subtitle, Intent intent) {
        this(title, subtitle, null, false, intent, null);
    }

    public DetailsItem(String title, String subtitle, String value, boolean clickable, Intent intent, String url) {
        this(title, subtitle, value, null, clickable, intent, url);
    }

    public DetailsItem(String title, String subtitle, String value, String tag, boolean clickable, Intent intent, String url) {
        this.subtitle = subtitle;
        this.intent = intent;
        this.url = url;
        this.clickable = clickable;
        this.value = value;
        this.title = title;
        this.tag = tag;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the parcel constructor exactly: title, subtitle, value,
     * clickable byte, type, both intents, url, tag.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.title);
        parcel.writeString(this.subtitle);
        parcel.writeString(this.value);
        parcel.writeByte(this.clickable ? (byte) 1 : 0);
        parcel.writeInt(this.type);
        parcel.writeParcelable(this.intent, 0);
        parcel.writeParcelable(this.secondaryIntent, 0);
        parcel.writeString(this.url);
        parcel.writeString(this.tag);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; clickable is true for any nonzero
     * byte, and both intents are read with the Intent class loader.
     */
    DetailsItem(Parcel parcel) {
        this.type = 1;
        this.title = parcel.readString();
        this.subtitle = parcel.readString();
        this.value = parcel.readString();
        this.clickable = parcel.readByte() != 0;
        this.type = parcel.readInt();
        this.intent = (Intent)parcel.readParcelable(Intent.class.getClassLoader());
        this.secondaryIntent = (Intent)parcel.readParcelable(Intent.class.getClassLoader());
        this.url = parcel.readString();
        this.tag = parcel.readString();
    }
}
