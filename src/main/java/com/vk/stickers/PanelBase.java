package com.vk.stickers;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

/**
 * One page of the stickers keyboard: it makes its view, and takes what the keyboard passes on
 * to it; a page that has nothing to do with a call leaves it.
 */
abstract class PanelBase {
    abstract View createView(Context context);

    void show() {
    }

    void hide() {
    }

    void release() {
    }

    void onConfigurationChanged(Configuration newConfig) {
    }

    void setTopInset(boolean value) {
    }

    void setFastScrollVisible(boolean visible) {
    }
}
