/*
 * Keeps an in-memory map from each dictionary word to the sticker suggestion item that lists it,
 * filled from a JSON response and also saved to the cache. loadFromJson parses the response and
 * indexes every item, findItem normalizes a typed query and looks it up, and clearDictionary
 * empties both the map and the cached copy. getInstance hands out one shared instance.
 */
package com.vk.stickers;

import com.vk.common.cache.CacheStorage;
import com.vk.dto.stickers.StickersDictionaryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoSuggestStore {
    private static volatile AutoSuggestStore self = null;
    /**
     * A word listed by several items maps to the last one indexed, since put overwrites the
     * earlier entry.
     */
    Map<String, StickersDictionaryItem> dictionary;
    private void index(StickersDictionaryItem item) {
        if (item != null) {
            for (String word : item.getWords()) {
                if (word != null) {
                    this.dictionary.put(word, item);
                }
            }
        }

    }

    static void indexItem(AutoSuggestStore store, StickersDictionaryItem item) {
        store.index(item);
    }

    static synchronized AutoSuggestStore getInstance() {
        if (self == null) {
            synchronized(AutoSuggestStore.class) {
                if (self == null) {
                    self = new AutoSuggestStore();
                }
            }
        }

        return self;
    }

    public final StickersDictionaryItem findItem(String query) {
        // A null or empty query never matches, and neither does one over 40 characters (counted
        // before normalization) or one ending in a space.
        if (query != null && !query.isEmpty() && query.length() <= 40) {
            if (query.endsWith(" ")) {
                return null;
            } else {
                // Example: "  Ёлка  Зима" becomes "елка зима": it is lowercased, ё is replaced by
                // е, double spaces are collapsed and leading whitespace is stripped.
                query = query.toLowerCase().replace('ё', 'е');

                while(query.contains("  ")) {
                    query = query.replace("  ", " ");
                }

                query = query.replaceAll("^\\s+", "");
                StickersDictionaryItem item = (StickersDictionaryItem)this.dictionary.get(query);
                if (item != null) {
                    // The matched item is the same object held in the map, so its title keeps this
                    // normalized query for every later lookup that returns it.
                    item.setTitle(query);
                }

                return item;
            }
        } else {
            return null;
        }
    }

    private AutoSuggestStore() {
        this.dictionary = new HashMap();
    }

    public final void loadFromJson(JSONObject json) throws Exception {
        if (json != null) {
            JSONArray dictionaryArray = json.getJSONObject("response").getJSONArray("dictionary");
            ArrayList items = new ArrayList();

            for(int i = 0; i < dictionaryArray.length(); ++i) {
                StickersDictionaryItem item = StickersDictionaryItem.fromJson(dictionaryArray.getJSONObject(i));
                items.add(item);
                this.index(item);
            }

            CacheStorage.save("stickers_auto_suggest_v1", items);
        }
    }

    public final boolean isEmpty() {
        return this.dictionary.isEmpty();
    }
    public final void clearDictionary() throws Exception {

        this.dictionary.clear();
        CacheStorage.remove("stickers_auto_suggest_v1");
    }
}
