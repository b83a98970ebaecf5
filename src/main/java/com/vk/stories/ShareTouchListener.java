/*
 * Touch listener that calls the activity's onContentTouched for every touch event and returns
 * false, so the event is not consumed and the view's own touch handling still runs.
 */
package com.vk.stories;

import android.view.MotionEvent;
import android.view.View;

final class ShareTouchListener implements View.OnTouchListener {
    final ShareStoryActivity activity;

    ShareTouchListener(ShareStoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        this.activity.onContentTouched();
        return false;
    }
}
