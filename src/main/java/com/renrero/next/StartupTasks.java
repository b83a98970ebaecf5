package com.renrero.next;

import android.app.Activity;

import com.vk.api.base.persistent.PersistentRequestQueue;
import com.vk.stickers.StickerStore;
import com.renrero.next.data.Friends;
import com.renrero.next.data.Groups;

/**
 * What the start does when an account is already signed in, as the sign-in does it after a new
 * one: the requests kept for a retry, and the lists of friends, communities and sticker packs.
 */
public final class StartupTasks {

    private static final StartupTasks instance = new StartupTasks();

    private StartupTasks() {
    }

    public static StartupTasks getInstance() {
        return instance;
    }

    public void run(Activity activity) {
        PersistentRequestQueue.scheduleQueueCheck();
        Friends.reload(false);
        Groups.reload(false);
        StickerStore.getInstance().refresh();
    }
}
