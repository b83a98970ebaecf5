/*
 * Builds an execute.getStickerProducts call with fixed catalog filters and parses the reply into a
 * StickerCatalog. A listener is used at both ends of the call. beforeRequest asks it whether
 * in-app purchases are allowed, and parsing hands it the parsed items before the catalog is
 * returned.
 */
package com.vk.api.stickers;

import com.vk.api.base.ApiErrors;
import com.vk.api.base.ApiRequest;
import com.vk.dto.stickers.StickerCatalog;
import com.vk.dto.stickers.StickerStockItem;
import com.renrero.next.api.ListResponse;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public final class GetStickerProducts extends ApiRequest {

    /**
     * The listener is read at send time in beforeRequest and called back from parseStickers, so it
     * must outlive the request.
     */
    private final StickerProductsListener listener;

    public GetStickerProducts(StickerProductsListener listener) {
        super("execute.getStickerProducts");

        //execute params
        putParam("type", "stickers");
        putParam("merchant", "google");
        putParam("filters", "purchased,active,promoted");
        putParam("func_v", 3);
        putParam("force_inapp", 0);

        this.listener = listener;
    }

    private StickerCatalog parseStickers(JSONObject response) throws Exception {
        final StickerCatalog holder = new StickerCatalog();

        JSONObject respArr = response.getJSONObject("response");
        ListResponse serverResponse = ApiErrors.parseListResponse(respArr, "stickers");

        //parse raw JSON
        for (int i = 0; i < serverResponse.items.length(); i++) {
            // An item whose parse throws JSONException is dropped, and the loop goes on with the
            // next index, so one bad entry does not void the catalog.
            try {
                final StickerStockItem stickerStockItem = StickerStockItem.parse(serverResponse.items.getJSONObject(i), i);
                holder.add(stickerStockItem);
            } catch (JSONException e) {
                //skip silently
            }
        }

        // The listener gets the values of the catalog's by-id map, and it is called before the
        // updates count is set on the holder.
        final Collection<StickerStockItem> items = holder.getById().values();
        listener.onProductsReceived(items);

        // optInt gives 0 when updates is absent.
        final int updates = respArr.optInt("updates");
        holder.setUpdates(updates);

        return holder;
    }

    @Override
    public final Object parseResponse(JSONObject response) throws Exception {
        return parseStickers(response);
    }

    /**
     * no_inapp is decided when the request is sent, not when it is built: 0 if the listener allows
     * in-app purchases, otherwise 1.
     */
    @Override
    public final void beforeRequest() {
        final int initialPreference = listener.isInappAllowed() ? 0 : 1;
        putParam("no_inapp", initialPreference);
    }

    public interface StickerProductsListener {
        boolean isInappAllowed();

        void onProductsReceived(Collection<StickerStockItem> items);
    }
}
