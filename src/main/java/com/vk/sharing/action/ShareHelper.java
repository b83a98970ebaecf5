package com.vk.sharing.action;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.vk.analytics.eventtracking.Event;
import com.vk.analytics.eventtracking.VkTracker;
import com.vk.dto.stories.entities.StorySharingInfo;

/**
 * Shares what a story links to: the system's share sheet with the link, and the report that a
 * story made from a shared link was published.
 */
public final class ShareHelper {
    private ShareHelper() {
    }

    public static void share(Activity activity, View sourceView, StorySharingInfo info) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, info.getUrl());
        activity.startActivity(Intent.createChooser(intent, info.getText()));
    }

    public static void shareStory() {
        VkTracker.INSTANCE.logEvent(new Event.Builder().setName("SHARING.STORY_PUBLISHED").build());
    }
}
