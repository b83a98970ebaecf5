/*
 * Singleton HintProvider for a single hint id. createTip builds an info bubble anchored at the
 * given rect and shows it in the activity, and isTipShown asks HintsManager whether that same hint
 * has been shown.
 */
package com.vk.stickers.bridge;

import android.app.Activity;
import android.graphics.Rect;

import com.vk.core.util.Dismissable;
import com.vk.hints.HintsManager;

public final class FavouriteTipHelper implements HintProvider {

    private static final String HINT_ID_FAVORITE = "keyboard:stickers_favourite_tip";

    public static final FavouriteTipHelper INSTANCE = new FavouriteTipHelper();

    private FavouriteTipHelper() {
    }

    @Override
    public final Dismissable createTip(Activity activity, Rect anchor){
        return new HintsManager.InfoBubbleBuilder(HINT_ID_FAVORITE, anchor).show(activity);
    }

    @Override
    public final boolean isTipShown(){
        HintsManager.Companion state = HintsManager.companion;
        return HintsManager.Companion.isShown(HINT_ID_FAVORITE);
    }
}
