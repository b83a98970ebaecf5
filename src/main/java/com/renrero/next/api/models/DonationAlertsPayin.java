/*
 * Describes one donation payment method: its name, payment currency, amount limits and extra input
 * fields keyed by field name. The caller supplies the name, and the rest is read from the matching
 * JSON entry. It round-trips through a Parcel as strings and ints, followed by a count-prefixed
 * run of key and field pairs.
 */
package com.renrero.next.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DonationAlertsPayin implements Parcelable {

    public static final Parcelable.Creator<DonationAlertsPayin> CREATOR = new Parcelable.Creator() {
        public DonationAlertsPayin createFromParcel(Parcel parcel) {
            return new DonationAlertsPayin(parcel);
        }

        public Object[] newArray(int i) {
            return new DonationAlertsPayin[i];
        }
    };
    public String name;
    public String currency;
    public int minAmount;
    public int maxAmount;
    public Map<String, DonationAlertsField> additionalFields = new HashMap();

    public DonationAlertsPayin(Parcel parcel) {
        this.name = parcel.readString();
        this.currency = parcel.readString();
        this.minAmount = parcel.readInt();
        this.maxAmount = parcel.readInt();
        // The count written by writeToParcel tells how many key and field pairs follow. Each field
        // is read with that class's loader so readParcelable can resolve its CREATOR.
        int count = parcel.readInt();
        for (int i = 0; i < count; i++) {
            this.additionalFields.put(parcel.readString(), (DonationAlertsField) parcel.readParcelable(DonationAlertsField.class.getClassLoader()));
        }
    }

    public DonationAlertsPayin(JSONObject json, String name) throws JSONException {
        this.name = name;
        this.currency = json.optString("payment_currency");
        // Limits absent from the JSON read as 0.
        this.minAmount = json.optInt("min_amount");
        this.maxAmount = json.optInt("max_amount");
        if (json.has("additional_fields")) {
            JSONObject fieldsJson = json.optJSONObject("additional_fields");
            if (fieldsJson != null) {
                Iterator<String> keys = fieldsJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Each key becomes the field's name, which also decides its PHONE, EMAIL or
                    // TEXT type. A value that is not an object makes getJSONObject throw
                    // JSONException.
                    this.additionalFields.put(key, new DonationAlertsField(fieldsJson.getJSONObject(key), key));
                }
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
        parcel.writeString(this.currency);
        parcel.writeInt(this.minAmount);
        parcel.writeInt(this.maxAmount);
        // The size is written before the pairs so the Parcel constructor knows how many to read.
        // Field order follows HashMap iteration.
        parcel.writeInt(this.additionalFields.size());
        for (String key : this.additionalFields.keySet()) {
            parcel.writeString(key);
            parcel.writeParcelable(this.additionalFields.get(key), 0);
        }
    }
}
