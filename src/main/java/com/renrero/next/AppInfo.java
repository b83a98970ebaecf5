package com.renrero.next;

import android.preference.PreferenceManager;

import com.vk.core.util.AppContextHolder;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The counters the app shows outside its screens: the launcher icon's badge is the unread
 * messages plus the new notifications, while the notifyShortcutBadge setting is on.
 */
public final class AppInfo {

    private static int messagesCounter;
    /** The new notifications, and the friend requests that wait, as the notifications list last counted them. */
    public static int notificationsCount;
    public static int friendRequestsCount;
    private static int groupInvitesCounter;
    private static int newTagsCounter;

    private AppInfo() {
    }

    public static int getMessagesCounter() {
        return messagesCounter;
    }

    public static int getNotificationsCounter() {
        return notificationsCount;
    }

    /**
     * Takes the unread messages' count and shows the badge again.
     */
    public static void setBadgeCount(int count) {
        messagesCounter = count;
        if (PreferenceManager.getDefaultSharedPreferences(AppContextHolder.context).getBoolean("notifyShortcutBadge", true)) {
            ShortcutBadger.applyCount(AppContextHolder.context, messagesCounter + notificationsCount);
        }
    }

    /** The tags of the user on photos that wait for the user's answer. */
    public static int getNewTagsCount() {
        return newTagsCounter;
    }

    public static void setNewTagsCount(int count) {
        newTagsCounter = count;
    }

    /** The pending invitations to communities, as their list last counted them. */
    public static void setGroupInvitesCount(int count) {
        groupInvitesCounter = count;
    }
}
