/*
 * Describes whether stream search is enabled and which filters it offers, with one StreamFilter
 * for each key of a JSON filters object. The Parcel form is an int flag followed by a typed list
 * of filters, which writeToParcel writes and the private constructor reads in that order.
 */
package com.renrero.next.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamSearchOptions extends DataHolder implements Parcelable {
    public boolean enabled;

    public ArrayList<StreamFilter> filters = new ArrayList<>();

    private StreamSearchOptions(Parcel in) {
        this.enabled = in.readInt() == 1;
        in.readTypedList(this.filters, StreamFilter.CREATOR);
    }

    public static final Creator<StreamSearchOptions> CREATOR = new Creator<StreamSearchOptions>() {
        @Override
        public StreamSearchOptions createFromParcel(Parcel in) {
            return new StreamSearchOptions(in);
        }

        @Override
        public StreamSearchOptions[] newArray(int size) {
            return new StreamSearchOptions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(enabled ? 1 : 0);
        dest.writeTypedList(filters);
    }

    public StreamSearchOptions(JSONObject jsonObject) throws JSONException {
        // Only the value 1 enables search; a missing key reads as 0.
        this.enabled = jsonObject.optInt("enabled") == 1;
        if(jsonObject.has("filters")) {
            // A filters value that is not an object, or any entry whose value is not an array,
            // makes the whole constructor throw JSONException. Filters are added in the order
            // keys() yields them.
            JSONObject filters = jsonObject.getJSONObject("filters");
            Iterator<String> keys = filters.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                this.filters.add(new StreamFilter(key, filters.getJSONArray(key)));
            }
        }
    }
}
