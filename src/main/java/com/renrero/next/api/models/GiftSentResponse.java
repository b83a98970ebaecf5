/*
 * Carries the result of sending a gift, read from JSON or from a Parcel: a success flag, the
 * withdrawn votes and the gifts left. The Parcel constructor reads three ints in the same order
 * writeToParcel writes them, with the flag stored as 1 or 0.
 */
package com.renrero.next.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftSentResponse extends DataHolder implements Parcelable {

    public static final Creator<GiftSentResponse> CREATOR = new Creator<GiftSentResponse>() {
        @Override
        public final GiftSentResponse createFromParcel(Parcel in) {
            return new GiftSentResponse(in);
        }
        @Override
        public final GiftSentResponse[] newArray(int size) {
            return new GiftSentResponse[size];
        }
    };

    public boolean success;
    public int withdrawnVotes;
    public int giftsLeft;

    public GiftSentResponse(Parcel in) {
        this.success = in.readInt() == 1;
        this.withdrawnVotes = in.readInt();
        this.giftsLeft = in.readInt();
    }

    /**
     * A null json throws NullPointerException, and JSONException comes when success is present but
     * cannot be read as an int.
     */
    public GiftSentResponse(JSONObject json) throws NullPointerException, JSONException {
        // Without the key, success stays false, and only the value 1 counts as true. Both counters
        // default to 0 when their keys are absent.
        if (json.has("success"))
            this.success = json.getInt("success") == 1;
        this.withdrawnVotes = json.optInt("withdrawn_votes");
        this.giftsLeft = json.optInt("gifts_left");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "success " + success + " withdrawnVotes " + withdrawnVotes + " freeLeft " + giftsLeft;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.success ? 1 : 0);
        dest.writeInt(this.withdrawnVotes);
        dest.writeInt(this.giftsLeft);
    }

}
