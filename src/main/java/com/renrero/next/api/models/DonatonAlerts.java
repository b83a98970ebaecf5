/*
 * Parses a donation service reply into a status, per-field errors, an optional text and a redirect
 * URL. From its data block it also takes service URLs, user limits, minimum-amount maps and the
 * available payment methods. Nested payment methods and errors are handed to DonationAlertsPayin
 * and DonatonAlertsError. The same state round-trips through a Parcel: writeToParcel emits the
 * scalars first and then four count-prefixed maps, and the Parcel constructor reads them back in
 * that exact order.
 */
package com.renrero.next.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DonatonAlerts extends DataHolder implements Parcelable {

    public static final Parcelable.Creator<DonatonAlerts> CREATOR = new Parcelable.Creator() {
        public DonatonAlerts createFromParcel(Parcel parcel) {
            return new DonatonAlerts(parcel);
        }

        public Object[] newArray(int i) {
            return new DonatonAlerts[i];
        }
    };
    public String url;
    public String sslUrl;
    public String formApiUrl;
    public String formApiSslUrl;
    public String text;
    public String redirectUrl;
    public int maxCommentLength;
    public int alertWidgetIsOnline;
    public int ttsIsEnabled;
    public Status status;
    /**
     * HashMap, so iteration and therefore parcel order of these minimums is unspecified.
     */
    public Map<String, Integer> donationMins = new HashMap();
    public Map<String, Integer> ttsMins = new HashMap();
    /**
     * LinkedHashMap keeps insertion order, so the ordering chosen in the JSON constructor survives
     * iteration and the parcel round trip.
     */
    public Map<String, DonationAlertsPayin> payinCurrencies = new LinkedHashMap();
    public Map<String, DonatonAlertsError> errors = new LinkedHashMap();

    /**
     * Reads in the order writeToParcel writes: the status name, six strings and three ints, then
     * donationMins, ttsMins, payinCurrencies and errors, each as a count followed by that many
     * pairs.
     */
    public DonatonAlerts(Parcel parcel) {
        this.status = Status.valueOf(parcel.readString());
        this.url = parcel.readString();
        this.sslUrl = parcel.readString();
        this.formApiUrl = parcel.readString();
        this.formApiSslUrl = parcel.readString();
        this.text = parcel.readString();
        this.redirectUrl = parcel.readString();
        this.maxCommentLength = parcel.readInt();
        this.alertWidgetIsOnline = parcel.readInt();
        this.ttsIsEnabled = parcel.readInt();
        int donationMinsCount = parcel.readInt();
        // Example: a map with the single entry k=10 was written as 1, k, 10, so this loop runs
        // once and restores that entry.
        for (int i = 0; i < donationMinsCount; i++) {
            this.donationMins.put(parcel.readString(), parcel.readInt());
        }
        int ttsMinsCount = parcel.readInt();
        for (int i = 0; i < ttsMinsCount; i++) {
            this.ttsMins.put(parcel.readString(), parcel.readInt());
        }
        int payinCount = parcel.readInt();
        for (int i = 0; i < payinCount; i++) {
            this.payinCurrencies.put(parcel.readString(), (DonationAlertsPayin) parcel.readParcelable(DonationAlertsPayin.class.getClassLoader()));
        }
        int errorsCount = parcel.readInt();
        for (int i = 0; i < errorsCount; i++) {
            this.errors.put(parcel.readString(), (DonatonAlertsError) parcel.readParcelable(DonatonAlertsError.class.getClassLoader()));
        }
    }

    public DonatonAlerts(JSONObject json) throws JSONException {
        // A status that matches no constant after upper-casing makes valueOf throw
        // IllegalArgumentException before anything else is parsed.
        this.status = Status.valueOf(json.optString("status").toUpperCase());
        // Each error entry is keyed by the reply's own key. An explicit null errors value is
        // skipped rather than handed to getJSONObject.
        if (json.has("errors") && !json.isNull("errors")) {
            JSONObject errorsJson = json.getJSONObject("errors");
            Iterator<String> errorKeys = errorsJson.keys();
            while (errorKeys.hasNext()) {
                String key = errorKeys.next();
                this.errors.put(key, new DonatonAlertsError(errorsJson.getJSONObject(key)));
            }
        }
        // text stays null unless the key is present with a non-null value.
        if (json.has("text") && !json.isNull("text")) {
            this.text = json.optString("text");
        }
        this.redirectUrl = json.optString("redirect_url");
        // Only presence is checked, so data must be an object or getJSONObject throws
        // JSONException. Without data, the URLs, limits and maps keep their defaults.
        if (json.has("data")) {
            JSONObject data = json.getJSONObject("data");
            this.url = data.optString("url");
            this.sslUrl = data.optString("ssl_url");
            this.formApiUrl = data.optString("form_api_url");
            this.formApiSslUrl = data.optString("form_api_ssl_url");
            if (data.has("user_data")) {
                JSONObject userData = data.getJSONObject("user_data");
                // Limits absent from user_data read as 0 through optInt.
                this.maxCommentLength = userData.optInt("max_comment_length");
                this.alertWidgetIsOnline = userData.optInt("alert_widget_is_online");
                this.ttsIsEnabled = userData.optInt("tts_is_enabled");
                // Each minimum must convert to an int, otherwise getInt throws and the whole
                // construction fails.
                if (userData.has("donation_mins")) {
                    JSONObject donationMinsJson = userData.getJSONObject("donation_mins");
                    Iterator<String> donationKeys = donationMinsJson.keys();
                    while (donationKeys.hasNext()) {
                        String key = donationKeys.next();
                        this.donationMins.put(key, donationMinsJson.getInt(key));
                    }
                }
                if (userData.has("tts_mins")) {
                    JSONObject ttsMinsJson = userData.getJSONObject("tts_mins");
                    Iterator<String> ttsKeys = ttsMinsJson.keys();
                    while (ttsKeys.hasNext()) {
                        String key = ttsKeys.next();
                        this.ttsMins.put(key, Integer.valueOf(ttsMinsJson.getInt(key)));
                    }
                }
            }
            if (data.has("payin_currencies")) {
                JSONObject payinJson = data.getJSONObject("payin_currencies");
                Iterator<String> payinKeys = payinJson.keys();
                // Keys are first collected into a list so the reordering is finished before any
                // entry enters the insertion-ordered map.
                List<String> linkedList = new LinkedList<>();
                while (payinKeys.hasNext()) {
                    String key = payinKeys.next();
                    // this currency is always listed first
                    if (key.equals("CPGCRDPW")) {
                        // Example: iteration order A, CPGCRDPW, B yields the list CPGCRDPW, A, B.
                        linkedList.add(0, key);
                    } else {
                        linkedList.add(key);
                    }
                }
                for (String key : linkedList) {
                    // Each payment method gets its map key as its name, so entry and name always
                    // agree.
                    this.payinCurrencies.put(key, new DonationAlertsPayin(payinJson.getJSONObject(key), key));
                }
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public String toString() {
        return "url " + this.url + " maxCommentLength " + this.maxCommentLength;
    }

    public void writeToParcel(Parcel parcel, int i) {
        // Both constructors assign status or throw, so it is set by the time this runs.
        parcel.writeString(this.status.name());
        parcel.writeString(this.url);
        parcel.writeString(this.sslUrl);
        parcel.writeString(this.formApiUrl);
        parcel.writeString(this.formApiSslUrl);
        parcel.writeString(this.text);
        parcel.writeString(this.redirectUrl);
        parcel.writeInt(this.maxCommentLength);
        parcel.writeInt(this.alertWidgetIsOnline);
        parcel.writeInt(this.ttsIsEnabled);
        // Each map is written as its size followed by key and value pairs, matching the loops in
        // the Parcel constructor. Parcel.writeString also accepts the text field when it is null.
        parcel.writeInt(this.donationMins.size());
        for (String key : this.donationMins.keySet()) {
            parcel.writeString(key);
            parcel.writeInt(this.donationMins.get(key));
        }
        parcel.writeInt(this.ttsMins.size());
        for (String key : this.ttsMins.keySet()) {
            parcel.writeString(key);
            parcel.writeInt(this.ttsMins.get(key));
        }
        parcel.writeInt(this.payinCurrencies.size());
        for (String key : this.payinCurrencies.keySet()) {
            parcel.writeString(key);
            parcel.writeParcelable(this.payinCurrencies.get(key), 0);
        }
        parcel.writeInt(this.errors.size());
        for (String key : this.errors.keySet()) {
            parcel.writeString(key);
            parcel.writeParcelable(this.errors.get(key), 0);
        }
    }

    public enum Status {
        FATAL_ERROR,
        ERROR,
        SUCCESS
    }
}
