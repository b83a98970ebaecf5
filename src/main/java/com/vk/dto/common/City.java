/*
 * City value that can be built from a JSON object, read from and written to the stream Serializer,
 * and compared by id. CREATOR and PARSER are the entry points for those two sources. serializeTo
 * and the Serializer constructor must keep the same field order.
 */
package com.vk.dto.common;

import com.vk.core.serialize.Serializer;
import com.renrero.next.data.JsonParser;
import com.renrero.next.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class City extends Serializer.StreamParcelableAdapter {
    public static final Serializer.Creator<City> CREATOR = new Serializer.Creator<City>() {
        @Override
        public final City createFromSerializer(Serializer serializer) {
            return new City(serializer);
        }

        @Override
        public final City[] newArray(int i) {
            return new City[i];
        }
    };
    public static final JsonParser<City> PARSER = new JsonParser<City>() {
        @Override
        public final City parse(JSONObject jsonObject) throws JSONException {
            return new City(jsonObject);
        }
    };
    public String area;
    public int id;
    public boolean important;
    public String region;
    public String title;

    @Override
    public final void serializeTo(Serializer serializer) {
        // The order is id, title, area, region, important, and the Serializer constructor reads in
        // exactly this order, so the two must change together.
        serializer.writeInt(this.id);
        serializer.writeString(this.title);
        serializer.writeString(this.area);
        serializer.writeString(this.region);
        serializer.writeBoolean(this.important);
    }

    public City() {
    }

    public City(Serializer serializer) {
        this.id = serializer.readInt();
        this.title = serializer.readString();
        this.area = serializer.readString();
        this.region = serializer.readString();
        this.important = serializer.readBoolean();
    }

    public City(JSONObject json) {
        try {
            // id and title are required. If either is missing, the throw is caught and logged, and
            // that field and the ones after it keep their defaults, such as id 0 and a null title.
            this.id = json.getInt("id");
            this.title = json.getString("title");
            this.area = json.optString("area");
            this.region = json.optString("region");
            // Only the value 1 marks a city important. A missing key reads as 0, which gives
            // false.
            this.important = json.optInt("important") == 1;
        } catch (Exception e) {
            L.d("vk", "Error parsing city", e);
        }
    }

    public String toString() {
        return this.title;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Only the id is compared, so two cities with the same id but different titles are equal,
        // matching hashCode.
        return this.id == ((City) obj).id;
    }

    public int hashCode() {
        return this.id;
    }
}
