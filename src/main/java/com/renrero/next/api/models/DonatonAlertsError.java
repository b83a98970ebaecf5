/*
 * Holds one error from a donation reply: the field it concerns, an error code and a message. These
 * three strings round-trip through a Parcel in a fixed order.
 */
package com.renrero.next.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class DonatonAlertsError extends DataHolder implements Parcelable {

    public static final Parcelable.Creator<DonatonAlertsError> CREATOR = new Parcelable.Creator() {
        public DonatonAlertsError createFromParcel(Parcel parcel) {
            return new DonatonAlertsError(parcel);
        }

        public Object[] newArray(int i) {
            return new DonatonAlertsError[i];
        }
    };
    public String fieldName;
    public String code;
    public String text;

    public DonatonAlertsError(JSONObject json) throws JSONException {
        // Each key is read only when present, so an absent key leaves its field null rather than
        // throwing.
        if (json.has("field")) {
            this.fieldName = json.getString("field");
        }
        if (json.has("code")) {
            this.code = json.getString("code");
        }
        if (json.has("text")) {
            this.text = json.getString("text");
        }
    }

    public DonatonAlertsError(Parcel parcel) {
        // Reads field, code and text in the order writeToParcel writes them. Nulls written by
        // writeString come back as null.
        this.fieldName = parcel.readString();
        this.code = parcel.readString();
        this.text = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }

    public String toString() {
        return "field " + this.fieldName + " code " + this.code + " text " + this.text;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.fieldName);
        parcel.writeString(this.code);
        parcel.writeString(this.text);
    }
}
