/*
 * A music genre made of a numeric id and a name, created from JSON or from a Serializer stream and
 * written back by serializeTo in the same id-then-name order.
 */
package com.vk.music.dto;

import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;
import com.renrero.next.data.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class Genre extends Serializer.StreamParcelableAdapter {

    public static final JsonParser<Genre> JSON_CREATOR = new JsonParser<Genre>() {
        @Override
        public Genre parse(JSONObject json) throws JSONException {
            return new Genre(json);
        }
    };

    public static final Serializer.Creator<Genre> CREATOR = new Serializer.Creator<Genre>() {
        @Override
        public Genre createFromSerializer(@NonNull Serializer s) {
            return new Genre(s);
        }

        @Override
        public Genre[] newArray(int size) {
            return new Genre[size];
        }
    };

    public int id;
    public String name;

    public Genre(Serializer s) {
        id = s.readInt();
        name = s.readString();
    }

    /**
     * Missing keys take the optInt and optString defaults instead of throwing.
     */
    public Genre(JSONObject o) {
        id = o.optInt("id");
        name = o.optString("name");
    }

    @Override
    public final void serializeTo(Serializer out) {
        out.writeInt(id);
        out.writeString(name);
    }

    /**
     * Two genres are equal only when both id and name match; because classes are compared exactly,
     * an instance of a subclass is never equal to a plain Genre.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return id == ((Genre) o).id && name.equals(((Genre) o).name);
    }

    /**
     * Hashing on id alone stays consistent with equals, since equal genres always share an id;
     * genres with the same id but different names simply collide.
     */
    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "Genre{" +
                "id=" + id +
                ", name=\"" + name + "\"}";
    }
}
