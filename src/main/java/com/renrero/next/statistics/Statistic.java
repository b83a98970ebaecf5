/*
 * Defines statistics that are stream-serializable and can be queried by key. UrlStore is a helper
 * that groups StatisticUrl objects by their key in a HashMap. write and read use the same layout,
 * an entry count followed by each key and its list, so data written by one can be restored by the
 * other.
 */
package com.renrero.next.statistics;

import com.vk.core.serialize.Serializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface Statistic extends Serializer.StreamParcelable {
    void add(StatisticUrl statisticUrl);

    int countByKey(String key);

    List<StatisticUrl> getByKey(String key);

    public static final class UrlStore {
        private final HashMap<String, ArrayList<StatisticUrl>> urlsByKey = new HashMap<>();

        public final int countByKey(String key) {
            ArrayList<StatisticUrl> list = this.urlsByKey.get(key);
            return list == null ? 0 : list.size();
        }

        public final void write(Serializer dest) {
            dest.writeInt(this.urlsByKey.size());
            // Entries come out in HashMap order, not in the order they were added.
            for (Map.Entry<String, ArrayList<StatisticUrl>> e : this.urlsByKey.entrySet()) {
                dest.writeString(e.getKey());
                dest.writeList((List) e.getValue());
            }
        }

        public final void add(StatisticUrl url) {
            // The first URL for a key creates that key's list, and later URLs are appended to it.
            ArrayList<StatisticUrl> list = this.urlsByKey.get(url.key);
            if (list == null) {
                list = new ArrayList<>();
                this.urlsByKey.put(url.key, list);
            }
            list.add(url);
        }

        public final List<StatisticUrl> getByKey(String key) {
            ArrayList<StatisticUrl> l = this.urlsByKey.get(key);
            // A missing key gets a fresh empty list that is not stored, so adding to it leaves the
            // store unchanged; a known key returns the live stored list.
            return l == null ? new ArrayList<>() : l;
        }

        public final void read(Serializer s) {
            int count = s.readInt();
            for (int i = 0; i < count; i++) {
                String key = s.readString();
                ArrayList<StatisticUrl> list = s.readArrayList(StatisticUrl.CREATOR);
                // Keys whose list reads back as null are skipped, and a key read again replaces
                // its earlier list.
                if (list != null) {
                    this.urlsByKey.put(key, list);
                }
            }
        }
    }

    int size();
}
