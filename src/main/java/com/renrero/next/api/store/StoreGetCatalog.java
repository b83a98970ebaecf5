package com.renrero.next.api.store;

import com.vk.api.base.ApiConfig;
import com.vk.api.base.ApiRequest;
import com.vk.dto.stickers.StickerStockItem;
import com.renrero.next.data.UserNotification;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker store's catalogue: its banners, its notifications and its sections of packs, for
 * packs to buy or, when the store is opened for one other user, to give to them.
 */
public final class StoreGetCatalog extends ApiRequest<StoreGetCatalog.StoreCatalog> {

    public StoreGetCatalog(int toUserId, String ref) {
        super("store.getCatalog");
        putParam("type", "stickers");
        putParam("merchant", "google");
        putParam("user_id", toUserId);
        putParam("no_inapp", ApiConfig.settings.isInAppPurchaseAvailable() ? 0 : 1);
        putParam("ref", ref);
    }

    @Override
    public StoreCatalog parseResponse(JSONObject json) throws Exception {
        return new StoreCatalog(json.getJSONObject("response"));
    }

    public static final class StoreCatalog {
        public final List<GetStockItems.StockItemsResult> sections = new ArrayList<>();
        public final List<StoreBanner> banners = new ArrayList<>();
        public final List<UserNotification> notifications = new ArrayList<>();
        public final StoreCatalogSection giftSection = new StoreCatalogSection();

        StoreCatalog(JSONObject response) throws Exception {
            JSONArray sections = response.optJSONArray("sections");
            for (int i = 0; sections != null && i < sections.length(); i++)
                this.sections.add(new GetStockItems.StockItemsResult(sections.getJSONObject(i)));
            JSONArray banners = response.optJSONArray("banners");
            for (int i = 0; banners != null && i < banners.length(); i++)
                this.banners.add(new StoreBanner(banners.getJSONObject(i)));
            JSONArray notifications = response.optJSONArray("notifications");
            for (int i = 0; notifications != null && i < notifications.length(); i++)
                this.notifications.add(new UserNotification(notifications.getJSONObject(i)));
        }
    }

    /**
     * A banner over the store: it opens a section of the catalogue or one pack.
     */
    public static final class StoreBanner {
        public enum Action {Section, StockItem}

        public final Action action;
        public final String sectionName;
        public final StickerStockItem stockItem;
        public final String imageSd;
        public final String imageHd;
        public final String imageSecureSd;
        public final String imageSecureHd;

        StoreBanner(JSONObject o) throws Exception {
            action = "stock_item".equals(o.optString("type")) ? Action.StockItem : Action.Section;
            sectionName = o.optString("section");
            JSONObject item = o.optJSONObject("stock_item");
            stockItem = item == null ? null : StickerStockItem.parse(item, 0);
            imageSd = o.optString("image");
            imageHd = o.optString("image_hd", imageSd);
            imageSecureSd = o.optString("image_secure", imageSd);
            imageSecureHd = o.optString("image_secure_hd", imageHd);
        }
    }

    /**
     * Which packs may be given as a gift, and to whom: the users the store was opened for.
     */
    public static final class StoreCatalogSection {
        public ArrayList<Integer> userIds;

        /**
         * A pack is given for votes: a free pack, or one that is not on sale, is not given.
         */
        public boolean isGiftAllowed(StickerStockItem item) {
            return !item.isFree() && item.isAvailable();
        }
    }
}
