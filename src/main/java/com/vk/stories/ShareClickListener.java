/*
 * Click listener that calls ShareStoryActivity.shareStory with its held activity on every click,
 * whatever view was clicked.
 */
package com.vk.stories;

import android.view.View;

final class ShareClickListener implements View.OnClickListener {
    final ShareStoryActivity activity;

    ShareClickListener(ShareStoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ShareStoryActivity.shareStory(this.activity);
    }
}
