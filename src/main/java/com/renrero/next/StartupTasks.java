package com.renrero.next;

import android.app.Activity;

import com.vk.api.base.persistent.PersistentRequestQueue;
import com.vk.stickers.StickerStore;
import com.renrero.next.data.Friends;
import com.renrero.next.data.Groups;
import com.renrero.next.im.ImSyncFacade;
import com.renrero.next.im.bridge.ImBridgeController;

/**
 * What the start does when an account is already signed in, as the sign-in does it after a new
 * one: the requests kept for a retry, the lists of friends, communities and sticker packs, the
 * message notifications and the messages' long poll.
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
        ImBridgeController.start(activity.getApplicationContext());
        ImSyncFacade.onAppResume();
    }
}
