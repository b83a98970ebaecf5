/*
 * Wraps the single status of a donation form reply and carries it through a Parcel as the
 * constant's name.
 */
package com.renrero.next.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class DonationAlertsFormOneResponse implements Parcelable {

    public static final Parcelable.Creator<DonationAlertsFormOneResponse> CREATOR = new Parcelable.Creator() {
        public DonationAlertsFormOneResponse createFromParcel(Parcel parcel) {
            return new DonationAlertsFormOneResponse(parcel);
        }

        public Object[] newArray(int i) {
            return new DonationAlertsFormOneResponse[i];
        }
    };
    public Status status;

    public DonationAlertsFormOneResponse(JSONObject json) {
        // A missing status defaults to "error" and is upper-cased to ERROR, while "success"
        // becomes SUCCESS. Any other text makes valueOf throw IllegalArgumentException.
        this.status = Status.valueOf(json.optString("status", "error").toUpperCase());
    }

    public DonationAlertsFormOneResponse(Parcel parcel) {
        // Reverses writeToParcel, which stores status.name().
        this.status = Status.valueOf(parcel.readString());
    }

    public int describeContents() {
        return 0;
    }

    public String toString() {
        return "status " + this.status;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.status.name());
    }

    public enum Status {
        SUCCESS,
        ERROR
    }
}
