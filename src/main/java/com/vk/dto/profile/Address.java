package com.vk.dto.profile;

import org.json.JSONObject;

/**
 * An address of a community as the API lists it: its title, street address and place on the map.
 */
public class Address {
    public String title;
    public String address;
    public double latitude;
    public double longitude;
    /** The nearest metro station, where the list names one. */
    public MetroStation metroStation;
    /** What the street address leaves out (the floor, the entrance), or null. */
    public String details;

    public Address(String title, String address, double latitude, double longitude) {
        this.title = title;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Address(JSONObject json) {
        this(json.optString("title"), json.optString("address"), json.optDouble("latitude", 0), json.optDouble("longitude", 0));
        details = json.optString("additional_address", null);
    }
}
