/*
 * Holds a fixed url and text pair that can pass between Android components as a Parcelable and can
 * also be Java-serialized. writeToParcel writes url then text. The private Parcel constructor
 * reads them back in that same order through the public constructor. CREATOR is what the framework
 * calls to rebuild it.
 */
package com.vk.dto.stories.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The link a story shares (a post, a profile, a track): the address and the text the editor shows
 * on its sharing card.
 */
public final class StorySharingInfo implements Parcelable, Serializable {
    private final String url;
    private final String text;

    public StorySharingInfo(String url, String text) {
        this.url = url;
        this.text = text;
    }

    private StorySharingInfo(Parcel in) {
        this(in.readString(), in.readString());
    }

    public String getUrl() {
        return url;
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(text);
    }

    public static final Creator<StorySharingInfo> CREATOR = new Creator<StorySharingInfo>() {
        @Override
        public StorySharingInfo createFromParcel(Parcel in) {
            return new StorySharingInfo(in);
        }

        @Override
        public StorySharingInfo[] newArray(int size) {
            return new StorySharingInfo[size];
        }
    };
}
