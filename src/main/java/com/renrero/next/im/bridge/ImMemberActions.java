/*
 * Connects the IM engine's user actions to the app's own profile screens, friends data and friend
 * picker. One shared INSTANCE serves as the UsersBridge. Member and dialog-member requests all end
 * in openProfile, with groups mapped to negative ids. Online updates go into Friends one entry at
 * a time, each converted to a code by OnlineStatusMapper.
 */
package com.renrero.next.im.bridge;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.dialogs.DialogMember;
import com.vk.im.engine.models.users.User;
import com.vk.im.ui.bridges.UsersBridge;
import com.vk.navigation.ActivityStarter;
import com.vk.profile.ui.ProfileActivities.ProfileBuilder;
import com.renrero.next.data.Friends;
import com.renrero.next.fragments.search.SingleLoadFragment.ListFragmentBuilder;
import com.renrero.next.fragments.people.ExcludeIdsFragment.ExcludeIdsBuilder;

import java.util.List;

public final class ImMemberActions implements UsersBridge {
    public static final ImMemberActions INSTANCE = new ImMemberActions();

    private ImMemberActions() {
    }

    @Override
    public final void reloadFriends() {
        Friends.reload();
    }

    @Override
    public final void openProfile(Context context, int id) {
        new ProfileBuilder(id).open(context);
    }

    @Override
    public final void openMemberProfile(Context context, Member member) {
        switch (member.getType()) {
            case USER:
                openProfile(context, member.getId());
                return;
            case GROUP:
                // Groups are opened by their negative id
                openProfile(context, -member.getId());
                return;
            // Any member type other than USER or GROUP falls through here and opens nothing.
            default:
        }
    }

    @Override
    public final void openDialogMemberProfile(Context context, DialogMember dialogMember) {
        // A dialog member is unwrapped to its Member, so it follows the same USER and GROUP rules
        // as openMemberProfile.
        openMemberProfile(context, dialogMember.getMember());
    }

    @Override
    public final void updateFriendsOnline(SparseArray<User> sparseArray) {
        // SparseArray is walked by index: keyAt(i) is the user id and valueAt(i) is the User whose
        // online value becomes the stored code.
        for (int i = 0; i < sparseArray.size(); i++) {
            Friends.setOnline(sparseArray.keyAt(i), OnlineStatusMapper.getOnlineCode(sparseArray.valueAt(i).getOnline()));
        }
    }

    @Override
    public final void openFriendsPicker(ActivityStarter navigator, List<Integer> excludeIds, boolean multiSelect, int requestCode) {
        Intent intent;
        // Only this branch builds an ExcludeIdsBuilder from the ids, converted to an int array,
        // and only this branch calls setMultiSelect. The empty-list branch uses a plain pick-mode
        // ListFragmentBuilder.
        if (!excludeIds.isEmpty()) {
            ListFragmentBuilder builder = new ExcludeIdsBuilder(kotlin.collections.CollectionsKt.toIntArray(excludeIds)).setPickMode();
            builder.setMultiSelect();
            intent = builder.createIntent(navigator.getContext());
        } else {
            intent = new ListFragmentBuilder().setPickMode().createIntent(navigator.getContext());
        }
        // The picker result comes back under request code 38920, so the caller's result handling
        // must match that value.
        navigator.startForResult(intent, 38920);
    }
}
