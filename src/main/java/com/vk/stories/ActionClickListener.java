/*
 * Click listener that forwards every click to the activity's onActionClick, whatever view was
 * clicked.
 */
package com.vk.stories;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
    final ShareStoryActivity activity;

    ActionClickListener(ShareStoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onActionClick();
    }
}
