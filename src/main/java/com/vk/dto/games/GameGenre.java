package com.vk.dto.games;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A genre of the games catalogue, as apps.getCatalog lists them: its id and its name.
 */
public final class GameGenre implements Serializable {
    public final int id;
    public final String name;

    public GameGenre(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
    }
}
