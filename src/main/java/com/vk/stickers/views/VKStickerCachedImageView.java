/*
 * Image view that loads a sticker in up to three steps. It first calls StickersMod.loadCached, and
 * loads the given url only when that returns false. If the url load then fails, it requests the
 * sticker's stock item from the store API. StickerLoadedHandler receives that result and
 * LoadErrorHandler receives its error.
 */
package com.vk.stickers.views;

import android.content.Context;
import android.util.AttributeSet;

import com.vk.imageloader.OnLoadCallback;
import com.vk.imageloader.view.VKImageView;
import com.renrero.next.api.store.StoreGetStickerStockItem;
import com.renrero.next.stickers.StickersMod;

public class VKStickerCachedImageView extends VKImageView {
    public VKStickerCachedImageView(Context context) {
        super(context);
    }

    public VKStickerCachedImageView(Context context, AttributeSet set) {
        super(context, set);
    }

    public VKStickerCachedImageView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }

    // Requests the sticker from the server instead of the image url.
    private void fetchSticker(int stickerId) {
        (new StoreGetStickerStockItem(stickerId)).observeDefault().subscribe(new StickerLoadedHandler(this, stickerId), new LoadErrorHandler(this));
    }

    /**
     * The callback is set before load(url) so that a failed url load falls back to fetchSticker
     * with the same id; a successful load needs no further step.
     */
    public final void loadSticker(String url, final int stickerId) {
        // A true result from loadCached ends the call here, with no callback set and no url load.
        if(!StickersMod.loadCached(this, stickerId)) {
            this.setOnLoadCallback(new OnLoadCallback() {
                @Override
                public final void onLoadFailed() {
                    fetchSticker(stickerId);
                }
                @Override
                public final void onLoaded(int width, int height) {
                }
            });
            this.load(url);
        }

    }



}
