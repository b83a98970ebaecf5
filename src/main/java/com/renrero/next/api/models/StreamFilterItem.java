/*
 * Holds one selectable filter entry as an id and a display name, made directly, from JSON, or from
 * a Parcel through CREATOR. The Parcel constructor reads id and then name, the same order
 * writeToParcel writes them.
 */
package com.renrero.next.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamFilterItem extends DataHolder implements Parcelable {

    public String id;
    public String name;

    private StreamFilterItem(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public StreamFilterItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static final Creator<StreamFilterItem> CREATOR = new Creator<StreamFilterItem>() {
        @Override
        public StreamFilterItem createFromParcel(Parcel in) {
            return new StreamFilterItem(in);
        }

        @Override
        public StreamFilterItem[] newArray(int size) {
            return new StreamFilterItem[size];
        }
    };

    /**
     * Missing keys give an empty string rather than null, so a key that is absent leaves its field
     * empty instead of null.
     */
    public StreamFilterItem(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.optString("id");
        this.name = jsonObject.optString("name");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }
}
