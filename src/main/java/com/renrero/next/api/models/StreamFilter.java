/*
 * Groups StreamFilterItem choices under one key, built from a JSON array of objects or restored
 * from a Parcel. writeToParcel writes the key and then a typed list, the order in which the
 * private Parcel constructor reads them into the preset list.
 */
package com.renrero.next.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class StreamFilter extends DataHolder implements Parcelable {

    public String key;
    /**
     * It is initialised here so both constructors can append straight into it.
     */
    public ArrayList<StreamFilterItem> items = new ArrayList<>();

    private StreamFilter(Parcel in) {
        this.key = in.readString();
        in.readTypedList(items, StreamFilterItem.CREATOR);
    }

    public static final Creator<StreamFilter> CREATOR = new Creator<StreamFilter>() {
        @Override
        public StreamFilter createFromParcel(Parcel in) {
            return new StreamFilter(in);
        }
        @Override
        public StreamFilter[] newArray(int size) {
            return new StreamFilter[size];
        }
    };

    public StreamFilter(String key, JSONArray array) throws JSONException {
        this.key = key;

        // Every element must be an object; the first non-object makes getJSONObject throw, and no
        // filter is returned.
        for (int i = 0 ; i < array.length(); ++i)
            items.add(new StreamFilterItem(array.getJSONObject(i)));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeTypedList(items);
    }

}
