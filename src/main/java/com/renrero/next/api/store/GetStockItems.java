/*
 * Requests sticker stock items for one store section and wraps the reply in a StockItemsResult,
 * whose list is built with StickerStockItem.parse and then passed through StockItemsUtils.process.
 * The reply parsed here carries only items, so the title and section given to the constructor are
 * kept in fields and become the result's title and name. A second result constructor reads title,
 * name and a nested stickers.items array from a different JSON shape.
 */
package com.renrero.next.api.store;

import com.vk.api.base.ApiConfig;
import com.vk.api.base.ApiRequest;
import com.vk.core.utils.StockItemsUtils;
import com.vk.dto.stickers.StickerStockItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GetStockItems extends ApiRequest {
    private String section;
    private String title;

    public GetStockItems(String section, String title, boolean delayed, String ref) {
        super("store.getStockItems");
        putParam("type", "stickers");
        putParam("merchant", "google");
        putParam("section", section);
        putParam("force_inapp", 0);
        // no_inapp is 1 when ApiConfig settings report that in-app purchase is unavailable, and 0
        // otherwise.
        putParam("no_inapp", ApiConfig.settings.isInAppPurchaseAvailable() ? 0 : 1);
        putParam("need_images", "0");
        putParam("ref", ref);
        this.section = section;
        this.title = title;
    }

    @Override
    public final Object parseResponse(JSONObject data) throws Exception {
        return new StockItemsResult(data.getJSONObject("response"), this.title, this.section);
    }

    public static final class StockItemsResult {
        public List<StickerStockItem> stickerItems;
        public String title;
        public String name;

        /**
         * Title and name are optional here, while a missing stickers object or items array throws
         * JSONException.
         */
        public StockItemsResult(JSONObject data) throws JSONException {
            this.title = data.optString("title");
            this.name = data.optString("name");
            JSONObject stickers = data.getJSONObject("stickers");
            JSONArray items = stickers.getJSONArray("items");
            this.parseItems(items);
        }

        public StockItemsResult(JSONObject response, String title, String section) throws JSONException {
            this.title = title;
            this.name = section;
            JSONArray items = response.getJSONArray("items");
            this.parseItems(items);
        }

        private void parseItems(JSONArray items) throws JSONException {
            // The list is presized to the item count, and StockItemsUtils.process runs once on the
            // whole list after the loop, not once per item.
            this.stickerItems = new ArrayList<>(items.length());

            for(int i = 0; i < items.length(); ++i) {
                JSONObject data = items.getJSONObject(i);
                StickerStockItem item = StickerStockItem.parse(data, 0);
                this.stickerItems.add(item);
            }

            StockItemsUtils.process(this.stickerItems);
        }
    }
}
