/*
 * Builds a named gift category with an optional list of CatalogedGift entries, from JSON or from a
 * Parcel, and keeps a SparseArray index of the same entries keyed by each gift's id. writeToParcel
 * writes name, title, a count and then the list, in the order the Parcel constructor reads them. A
 * count of -1 marks a missing list, so items and itemsById stay null after a round trip.
 */
package com.renrero.next.api.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftCategory extends DataHolder implements Parcelable {
    public static final Creator<GiftCategory> CREATOR = new Creator<GiftCategory>() {
        @Override
        public final GiftCategory createFromParcel(Parcel in) {
            return new GiftCategory(in);
        }
        @Override
        public final GiftCategory[] newArray(int size) {
            return new GiftCategory[size];
        }
    };
    public String name;
    public String title;
    @Nullable
    public List<CatalogedGift> items;
    /**
     * Holds the same objects as items; when two entries share an id, the later one wins here while
     * items keeps both.
     */
    @Nullable
    public SparseArray<CatalogedGift> itemsById;

    public GiftCategory(Parcel in) {
        this.name = in.readString();
        this.title = in.readString();
        // A negative count means the writer had no list, so both collections stay null and no list
        // data is read.
        int count = in.readInt();
        if (count >= 0) {
            this.items = new ArrayList<>(count);
            //noinspection unchecked
            in.readList(items, CatalogedGift.class.getClassLoader());
            this.itemsById = new SparseArray<>(count);
            for (CatalogedGift g : items)
                itemsById.put(g.gift.id, g);
        }
    }

    public GiftCategory(JSONObject o) {
        this.name = o.optString("name");
        this.title = o.optString("title");
        JSONArray ai = o.optJSONArray("items");
        if (ai != null) {
            this.items = new ArrayList<>(ai.length());
            this.itemsById = new SparseArray<>(ai.length());
            for (int i = 0; i < ai.length(); i++) {
                JSONObject oi = ai.optJSONObject(i);
                // Elements that are not objects are skipped, so items may be shorter than the JSON
                // array.
                if (oi != null) {
                    CatalogedGift gift = new CatalogedGift(oi);
                    items.add(gift);
                    itemsById.put(gift.gift.id, gift);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeInt(items == null ? -1 : items.size());
        // the reader only reads the list when the count is not negative
        if (items != null)
            dest.writeList(items);
    }

}
