/*
 * Holds one extra input field of a donation payment method: its name, whether it is required,
 * validation regex and error text, placeholder and tip, plus a type derived from the name.
 * Instances come from a JSON object keyed by field name or from a Parcel. writeToParcel emits
 * every field in the order the Parcel constructor reads them.
 */
package com.renrero.next.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class DonationAlertsField implements Parcelable {

    public static final Parcelable.Creator<DonationAlertsField> CREATOR = new Parcelable.Creator() {
        public DonationAlertsField createFromParcel(Parcel parcel) {
            return new DonationAlertsField(parcel);
        }

        public Object[] newArray(int i) {
            return new DonationAlertsField[i];
        }
    };
    public String fieldName;
    public boolean required;
    public String regexValidation;
    public String hint;
    public String label;
    public String regexValidationError;
    public String placeholder;
    public String tip;
    public String value;
    public String defaultValue;
    public String name;
    public Type fieldType = Type.TEXT;

    public DonationAlertsField(String fieldName) {
        // Builds a field with no JSON settings: required stays false, the JSON-backed strings stay
        // null, and only the type is derived from the name.
        this((JSONObject) null, fieldName);
    }

    public DonationAlertsField(JSONObject json, String fieldName) {
        this.fieldName = fieldName;
        // A null json skips all option reads, but fieldName must still be non-null because
        // contains is called on it below.
        if (json != null) {
            this.required = json.optBoolean("required");
            this.regexValidation = json.optString("regex_validation");
            this.regexValidationError = json.optString("regex_validation_error_text");
            this.placeholder = json.optString("placeholder");
            this.tip = json.optString("tip");
        }
        // Phone is checked before email, so a name containing both, such as contact_phone_email,
        // becomes PHONE. A name with neither keeps the TEXT default.
        if (fieldName.contains("phone")) {
            this.fieldType = Type.PHONE;
        } else if (fieldName.contains("email")) {
            this.fieldType = Type.EMAIL;
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes. A change to one side must be mirrored in
     * the other, or values shift into the wrong fields.
     */
    public DonationAlertsField(Parcel parcel) {
        this.fieldName = parcel.readString();
        boolean booleanValue = true;
        // required travels as an int, and any value other than 1 reads back as false.
        if (parcel.readInt() != 1) {
            booleanValue = false;
        }
        this.required = booleanValue;
        this.regexValidation = parcel.readString();
        this.hint = parcel.readString();
        this.label = parcel.readString();
        this.regexValidationError = parcel.readString();
        this.placeholder = parcel.readString();
        this.tip = parcel.readString();
        this.value = parcel.readString();
        this.defaultValue = parcel.readString();
        this.name = parcel.readString();
        this.fieldType = Type.valueOf(parcel.readString());
    }

    public int describeContents() {
        return 0;
    }

    public String toString() {
        return "placeholder " + this.placeholder + " tip " + this.tip;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.fieldName);
        parcel.writeInt(this.required ? 1 : 0);
        parcel.writeString(this.regexValidation);
        parcel.writeString(this.hint);
        parcel.writeString(this.label);
        parcel.writeString(this.regexValidationError);
        parcel.writeString(this.placeholder);
        parcel.writeString(this.tip);
        parcel.writeString(this.value);
        parcel.writeString(this.defaultValue);
        parcel.writeString(this.name);
        // The type is stored by its constant name and restored with Type.valueOf in the Parcel
        // constructor.
        parcel.writeString(this.fieldType.name());
    }

    public enum Type {
        EMAIL,
        PHONE,
        TEXT
    }
}
