package com.vk.stickers.bridge;

import android.app.Activity;
import android.graphics.Rect;

import com.vk.core.util.Dismissable;

/**
 * A one-time tip the sticker keyboard shows at an anchor.
 */
public interface HintProvider {
    Dismissable createTip(Activity activity, Rect anchor);

    boolean isTipShown();
}
