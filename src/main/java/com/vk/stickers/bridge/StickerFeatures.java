package com.vk.stickers.bridge;

import com.vk.dto.stickers.StickerStockItem;
import com.renrero.next.auth.AuthManager;

import java.util.Collection;

/**
 * The app's side of the sticker store: the session is the signed-in account. No billing service
 * is here, so in-app purchases are not offered and loaded packs have no store purchases to match.
 */
public final class StickerFeatures implements StickerStatsLogger, StickerStatsLogger.Session, StickerStatsLogger.Billing {

    private static final StickerFeatures INSTANCE = new StickerFeatures();

    private StickerFeatures() {
    }

    public static StickerStatsLogger get() {
        return INSTANCE;
    }

    public static StickerFeatures instance() {
        return INSTANCE;
    }

    public StickerFeatures payments() {
        return this;
    }

    public boolean isInappDisabled() {
        return !isInappAllowed();
    }

    @Override
    public Session session() {
        return this;
    }

    @Override
    public Billing billing() {
        return this;
    }

    @Override
    public StickerRouter getNavigator() {
        return StickerRouterImpl.INSTANCE;
    }

    @Override
    public boolean isUserIdValid() {
        return AuthManager.getCurrent().getUserId() > 0;
    }

    @Override
    public boolean canUseStickers() {
        return AuthChecker.INSTANCE.isSignedIn();
    }

    @Override
    public void handleProducts(Collection<StickerStockItem> items) {
        if (PurchaseVerifier.INSTANCE.hasPurchases()) {
            PurchaseVerifier.INSTANCE.saveStickers(items);
        }
    }

    @Override
    public boolean isInappAllowed() {
        return false;
    }
}
