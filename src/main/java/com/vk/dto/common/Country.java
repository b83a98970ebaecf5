/*
 * Country value that is read from and written to the stream Serializer and compared by id. Unlike
 * City, it has no JSON parser. Its fields are public and mutable, and toString returns the title.
 */
package com.vk.dto.common;

import com.vk.core.serialize.Serializer;

public class Country extends Serializer.StreamParcelableAdapter {
    public static final Serializer.Creator<Country> CREATOR = new Serializer.Creator<Country>() {
        @Override
        public final Country createFromSerializer(Serializer serializer) {
            return new Country(serializer);
        }

        @Override
        public final Country[] newArray(int i) {
            return new Country[i];
        }
    };
    public String code;
    public String flag;
    public int id;
    public boolean important;
    public String title;

    @Override
    public final void serializeTo(Serializer serializer) {
        // Written as id, title, code, flag, important. The Serializer constructor must read in the
        // same order.
        serializer.writeInt(this.id);
        serializer.writeString(this.title);
        serializer.writeString(this.code);
        serializer.writeString(this.flag);
        serializer.writeBoolean(this.important);
    }

    public Country() {
    }

    public Country(Serializer serializer) {
        this.id = serializer.readInt();
        this.title = serializer.readString();
        this.code = serializer.readString();
        this.flag = serializer.readString();
        this.important = serializer.readBoolean();
    }

    public String toString() {
        return this.title;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Because of the getClass comparison, a subclass instance never equals a plain Country,
        // even with the same id.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Country country = (Country) obj;
        return this.id == country.id;
    }

    /**
     * Consistent with equals, which also looks only at the id.
     */
    public int hashCode() {
        return this.id;
    }
}
