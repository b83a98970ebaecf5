package com.vk.dto.profile;

import org.json.JSONObject;

/**
 * A metro station near a community's address, as the address list names it: its id, name and line
 * colour.
 */
public class MetroStation {
    public final int id;
    public final String name;
    public final String color;

    public MetroStation(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        color = json.optString("color");
    }
}
