package com.vk.im.ui.bridges;

import android.content.Context;
import android.util.SparseArray;

import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.dialogs.DialogMember;
import com.vk.im.engine.models.users.User;
import com.vk.im.ui.forward.UsersCache;
import com.vk.navigation.ActivityStarter;

import java.util.List;

/**
 * The app's people as the IM screens reach them: profiles, the friends list and its online marks. The users the
 * engine reports update the friends' online marks.
 */
public interface UsersBridge extends UsersCache {
    void reloadFriends();

    void openProfile(Context context, int id);

    void openMemberProfile(Context context, Member member);

    void openDialogMemberProfile(Context context, DialogMember dialogMember);

    void updateFriendsOnline(SparseArray<User> users);

    /**
     * Opens the friends list to pick from, leaving out the ids given; the pick comes back for the request code.
     */
    void openFriendsPicker(ActivityStarter navigator, List<Integer> excludeIds, boolean multiSelect, int requestCode);

    @Override
    default void updateUsers(SparseArray<User> users) {
        updateFriendsOnline(users);
    }

    /**
     * The friends list is the app's own, loaded from the server: the engine's cache leaves it as it is.
     */
    @Override
    default void clear() {
    }
}
