/*
 * Implements the IM UI's DialogNavigation by mapping each request onto a fragment builder or onto
 * a default implementation from DialogNavigation.DefaultImpls. Most methods start a screen at once
 * from the given context. openMsg first reads the message from the engine cache asynchronously and
 * then opens the chat on the main thread. openPicker and redirectIfTaskRoot depend on the activity
 * found behind the context. The class holds no state and is reached through INSTANCE.
 */
package com.renrero.next.im.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vk.core.fragments.BaseFragment2;
import com.vk.core.util.ContextUtils;
import com.vk.core.util.RxErrors;
import com.vk.im.engine.commands.messages.MsgGetByIdCmd;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.dialogs.DialogExt;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.utils.collection.IntArrayList;
import com.vk.im.ui.chat.ChatFragment;
import com.vk.im.ui.forward.DialogNavigation;
import com.vk.navigation.NavigationBuilder;
import com.vk.navigation.NavigationHost;
import com.vk.navigation.NavigationSource;
import com.renrero.next.MainActivity;
import com.renrero.next.fragments.messages.ChatMembersFragment;
import com.renrero.next.fragments.messages.attaches.AttachesHistoryFragment;
import com.renrero.next.fragments.messages.chat_invite.link.ChatInviteLinkFragment;
import com.renrero.next.fragments.messages.chatsettings.ChatSettingsFragment;
import com.renrero.next.fragments.messages.dialogs.DialogsFragment;
import com.renrero.next.fragments.messages.dialogs.picker.DialogPickerBuilder;
import com.renrero.next.fragments.messages.pinnedmsg.PinnedMsgFragment;
import com.renrero.next.im.ImEngineHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collection;
import java.util.List;

public final class DialogNavigator implements DialogNavigation {
    public static final DialogNavigator INSTANCE = new DialogNavigator();

    private DialogNavigator() {
    }

    @Override
    public Bundle makeForwardBundle(final Collection<? extends Msg> collection) {
        // Building the forward bundle is left to the interface's default implementation.
        return DialogNavigation.DefaultImpls.makeForwardBundle(collection);
    }

    @Override
    public void openChatInvite(final Context context, final int dialogId) {
        new ChatInviteLinkFragment.Builder().withDialogId(dialogId).start(context);
    }

    @Override
    public void openChatMembers(final Context context, final int dialogId) {
        new ChatMembersFragment.ChatMembersBuilder(dialogId).start(context);
    }

    @Override
    public void openChatSettings(final Context context, final int dialogId) {
        new ChatSettingsFragment.ChatSettingsBuilder().setDialogId(dialogId).start(context);
    }

    @Override
    public void openDialogExt(final Context context, final DialogExt dialogExt, final int msgId, final String ref) {
        // msgId goes to the builder as the VK message id, together with the dialog and the
        // referrer.
        ChatFragment.builder().dialog(dialogExt).msgVkId(msgId).referrer(ref).start(context);
    }

    @Override
    public void openDialogExtWithMembers(final Context context, final DialogExt dialogExt, final String ref, final List<Integer> members) {
        // The members list is handed to the builder's msgIds, not to a member setting.
        // openDialogWithMembers does the same with a peer id instead of a DialogExt.
        ChatFragment.builder().dialog(dialogExt).msgIds(members).referrer(ref).start(context);
    }

    @Override
    public void openDialogExtWithRef(final Context context, final DialogExt dialogExt, final String ref) {
        // Both ref-only variants reuse the interface defaults and pass this navigator as the
        // receiver.
        DialogNavigation.DefaultImpls.openDialogExtWithRef(this, context, dialogExt, ref);
    }

    @Override
    public void openDialogWithMembers(final Context context, final int dialogId, final String ref, final List<Integer> members) {
        ChatFragment.builder().peerId(dialogId).msgIds(members).referrer(ref).start(context);
    }

    @Override
    public void openDialogWithRef(final Context context, final int dialogId, final String ref) {
        DialogNavigation.DefaultImpls.openDialogWithRef(this, context, dialogId, ref);
    }

    /**
     * Does nothing silently if the context's activity is not a NavigationHost or has no current
     * fragment.
     */
    @Override
    public void openPicker(final NavigationSource navigationSource, final Bundle bundle) {
        // findActivity may return null, in which case the instanceof test fails and the method
        // returns below without showing anything.
        final Activity findActivity = ContextUtils.findActivity(navigationSource.getContext());
        NavigationHost fragmentHost;
        if (findActivity instanceof NavigationHost) {
            fragmentHost = (NavigationHost)findActivity;
        }
        else {
            fragmentHost = null;
        }
        if (fragmentHost == null) {
            return;
        }
        final BaseFragment2 fragment = fragmentHost.getNavigationDelegate().getCurrentFragment();
        if (fragment != null) {
            // The picker is shown over the host's current fragment, with the caller's bundle as
            // its arguments and the interface's default options.
            new DialogPickerBuilder().withArgs(bundle).show(fragment, DialogNavigation.Companion.defaultOptions());
        }
    }

    /**
     * Opens the stored message's dialog at it; a message not in the store opens nothing.
     */
    @Override
    public void openMsg(final Context context, final int msgLocalId) {
        // The lookup asks only Source.CACHE for the single local id. observeOn moves the result to
        // the main thread because starting a fragment is UI work.
        ImEngineHolder.getEngine().executeAsync(this, new MsgGetByIdCmd(IntArrayList.of(msgLocalId), Source.CACHE, false, null))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(msgs -> {
                    // The result is indexed by the same local id that was requested.
                    final Msg msg = msgs.get(msgLocalId);
                    if (msg != null) {
                        // The chat opens by the message's dialog id and its VK id, not by the
                        // local id the caller passed.
                        ChatFragment.builder().peerId(msg.getDialogId()).msgVkId(msg.getVkId()).start(context);
                    }
                }, RxErrors.errorLogger("DialogNavigator"));
    }

    @Override
    public void openPinnedMessages(final Context context, final int dialogId) {
        new PinnedMsgFragment.PinnedMsgBuilder().setDialogId(dialogId).start(context);
    }

    @Override
    public void openAttaches(final Context context, final int dialogId) {
        new AttachesHistoryFragment.AttachesHistoryBuilder().setDialogId(dialogId).start(context);
    }

    @Override
    public boolean redirectIfTaskRoot(final Context context) {
        final Activity findActivity = ContextUtils.findActivity(context);
        // Returns false without acting when there is no activity, when the activity is not the
        // root of its task, or when it is already MainActivity.
        if (findActivity == null || !findActivity.isTaskRoot() || findActivity instanceof MainActivity) {
            return false;
        }
        final Context activityContext = findActivity;
        final Activity findActivity2 = ContextUtils.findActivity(activityContext);
        if (findActivity2 != null) {
            // Builds an intent for DialogsFragment hosted in MainActivity and adds
            // FLAG_ACTIVITY_CLEAR_TOP. The code then starts that intent and finishes the current
            // activity, so MainActivity replaces it in the task.
            final Intent intent = new NavigationBuilder(DialogsFragment.class, MainActivity.class).createIntent(activityContext);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            findActivity2.startActivity(intent);
            findActivity2.finish();
        }
        // True means a redirect was attempted, and it is returned whether or not the second
        // activity lookup found anything.
        return true;
    }
}
