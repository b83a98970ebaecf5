/*
 * Rx error callback for the sticker stock-item request: it casts the error to Throwable and passes
 * it to L.e with an "error: " prefix, leaving the stored view unchanged.
 */
package com.vk.stickers.views;

import com.renrero.next.utils.L;

import io.reactivex.functions.Consumer;

final class LoadErrorHandler implements Consumer {
    final VKStickerCachedImageView view;

    LoadErrorHandler(VKStickerCachedImageView view) {
        this.view = view;
    }

    @Override
    public final void accept(Object error) throws Exception
    {
        L.e("error: ", (Throwable)error);
    }
}
