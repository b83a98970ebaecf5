package com.vk.im.engine.internal;

import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachWall;
import com.vk.im.engine.models.attaches.AttachWithId;

import java.util.Collection;

/**
 * Checks of the ids the engine gets: users have positive ids, groups are given by their positive id
 */
public final class GroupIds {

    private GroupIds() {
    }

    public static boolean isUser(int id) {
        return id > 0;
    }

    public static boolean isGroup(int id) {
        return id > 0;
    }

    public static boolean isValid(int groupId) {
        return groupId > 0;
    }

    /**
     * Dialog ids are the peer ids: users positive, groups negative, chats and emails beyond them; zero is none
     */
    public static boolean isValidDialogId(int dialogId) {
        return dialogId != 0;
    }

    public static boolean isValidLocalId(int localId) {
        return localId > 0;
    }

    public static boolean isValidMsgVkId(int vkId) {
        return vkId > 0;
    }

    /**
     * Attaches are shared by reference: each must be one the server holds, with its id (a wall post, its post id)
     */
    public static void check(Collection<? extends Attach> attaches) {
        for (Attach attach : attaches) {
            final int id = attach instanceof AttachWall ? ((AttachWall) attach).getPostId() : attach instanceof AttachWithId ? ((AttachWithId) attach).getId() : 0;
            if (!isValidMsgVkId(id)) {
                throw new IllegalArgumentException("Attach can't be shared: " + attach);
            }
        }
    }
}
