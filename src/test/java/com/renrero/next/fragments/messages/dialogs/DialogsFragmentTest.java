/*
 * Tests the dialogs list against the API test server. Each test clears the IM engine's cache,
 * signs in user 1, hands the credentials to the engine and seeds messages with
 * server.store().sendAs. It then opens MainActivity on the dialogs list and polls until the first
 * row is bound. Picker flows build the activity Robolectric recorded as started for a result and
 * read its result intent. Menu tests find options by their string text in the long-press dialog.
 * stopEngine resets the saved filter, the cache and the engine config after every test, because
 * the engine and filter storage are singletons shared between tests.
 */
package com.renrero.next.fragments.messages.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.FragmentWrapperActivity;
import com.renrero.next.MainActivity;
import com.vk.im.ui.chat.ChatFragment;
import com.renrero.next.R;
import com.renrero.next.RepostActivity;
import com.renrero.next.attachments.NoteAttachment;
import com.renrero.next.im.DialogsFilterStorage;
import com.renrero.next.im.ImEngineHolder;
import com.renrero.next.im.bridge.DialogNavigator;
import com.vk.im.engine.models.messages.MsgFromUser;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.auth.AuthConfig;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/**
 * The dialogs list as a picker: the repost screen opens it to ask for a dialog, and a click on one hands its peer
 * back; opened to forward messages, it hands them back with it. A dialog's menu pins it to the home screen; the list opens with the filter it was last shown with.
 */
public class DialogsFragmentTest extends ApiServerTest {

    @After
    public void stopEngine() throws Exception {
        // Puts the default filter back to ALL, so the UNREAD set by theListOpensWithTheSavedFilter
        // does not carry over into later tests.
        DialogsFilterStorage.INSTANCE.setDefaultFilter(DialogsFilter.ALL);
        // get() blocks until the cache is cleared, so no dialogs from this test remain for the
        // next one.
        ImEngineHolder.getEngine().clearCache().get();
        ImEngineHolder.getEngine().changeConfig(null);
    }

    @Test
    public void thePickedDialogGoesBackToTheRepost() throws Exception {
        // Cleared first as well, so the list can only show what this test seeds.
        ImEngineHolder.getEngine().clearCache().get();
        AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
        // User 2 writes to user 1, giving user 1 exactly one dialog, with peer 2.
        server.store().sendAs(2, 1, "See you at six");
        Intent share = new Intent(RuntimeEnvironment.getApplication(), RepostActivity.class)
                .putExtra("attachments", new Parcelable[]{new NoteAttachment("Shopping list", 12, 3)});
        // At setup RepostActivity asks for a dialog by starting the picker for a result, with
        // request code 102.
        RepostActivity activity = Robolectric.buildActivity(RepostActivity.class, share).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(102, picker.requestCode);

        // The picker intent opens MainActivity in picking mode instead of normal navigation.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, picker.intent).setup().get();
        RecyclerView list = main.findViewById(R.id.dialogs_list);
        // Polls up to 200 times 25 ms, about five seconds, until the first row is bound.
        for (int i = 0; i < 200 && list.findViewHolderForAdapterPosition(0) == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Picking finishes the screen with RESULT_OK and the tapped dialog's peer, 2.
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertEquals(2, shadowOf(main).getResultIntent().getIntExtra("peer_id", 0));
    }

    @Test
    public void theForwardPickerHandsBackTheMessages() throws Exception {
        ImEngineHolder.getEngine().clearCache().get();
        AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
        server.store().sendAs(2, 1, "See you at six");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new DialogsFragment.Builder().createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // A message with local id 7 and server id 70, so the result shows which of the two ids is
        // forwarded.
        MsgFromUser msg = new MsgFromUser();
        msg.setLocalId(7);
        msg.setVkId(70);
        DialogNavigator.INSTANCE.openPicker(() -> main, DialogNavigator.INSTANCE.makeForwardBundle(Collections.singletonList(msg)));
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        // Masking with 0xffff compares only the low 16 bits of the request code, so any bits above
        // them cannot affect the check.
        assertEquals(201, picker.requestCode & 0xffff);

        MainActivity pickerScreen = Robolectric.buildActivity(MainActivity.class, picker.intent).setup().get();
        RecyclerView list = pickerScreen.findViewById(R.id.dialogs_list);
        for (int i = 0; i < 200 && list.findViewHolderForAdapterPosition(0) == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent result = shadowOf(pickerScreen).getResultIntent();
        assertEquals(2, result.getIntExtra("peer_id", 0));
        // The forwarded ids come back as local ids, 7 and not 70, in the msg_ids list under the
        // args bundle.
        assertEquals(Collections.singletonList(7), result.getBundleExtra("args").getIntegerArrayList("msg_ids"));
    }

    /** Signed in as user 1 with one dialog from user 2, MainActivity shows the dialogs list until its first row is laid out. */
    private MainActivity openListWithOneDialog() throws Exception {
        // Same seeding as the picker tests: a cleared cache, user 1 signed in, and one dialog from
        // user 2.
        ImEngineHolder.getEngine().clearCache().get();
        AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
        server.store().sendAs(2, 1, "See you at six");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new DialogsFragment.Builder().createIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView list = main.findViewById(R.id.dialogs_list);
        for (int i = 0; i < 200 && list.findViewHolderForAdapterPosition(0) == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return main;
    }

    @Test
    public void aTappedDialogOpensItsChat() throws Exception {
        MainActivity main = openListWithOneDialog();
        RecyclerView list = main.findViewById(R.id.dialogs_list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(FragmentWrapperActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opens inside FragmentWrapperActivity, with the fragment class passed as a
        // serializable extra and its arguments in the args bundle, including the source
        // "list_all".
        assertEquals(ChatFragment.class, chat.getSerializableExtra("class"));
        Bundle args = chat.getBundleExtra("args");
        assertEquals(2, args.getInt("peer_id"));
        assertEquals("list_all", args.getString("ref"));
    }

    @Test
    public void theMenuPinsTheDialogToTheHomeScreen() throws Exception {
        MainActivity main = openListWithOneDialog();
        RecyclerView list = main.findViewById(R.id.dialogs_list);
        // A long press opens the dialog's menu as an AlertDialog; idling lets it show before
        // ShadowDialog reads it.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        // The option is found by its text instead of a fixed position; if it is missing, pin stays
        // -1.
        int pin = -1;
        for (int i = 0; i < items.getCount(); i++) {
            if (main.getString(R.string.vkim_dialogs_list_option_create_shortcut).equals(items.getItemAtPosition(i))) {
                pin = i;
            }
        }
        items.performItemClick(null, pin, pin);
        ShortcutManager shortcuts = main.getSystemService(ShortcutManager.class);
        // The shortcut is pinned asynchronously, so the loop waits until ShortcutManager reports
        // one.
        for (int i = 0; i < 200 && shortcuts.getPinnedShortcuts().isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShortcutInfo shortcut = shortcuts.getPinnedShortcuts().get(0);
        // The shortcut id is "im-dialog-" followed by the peer id 2, its label is user 2's name,
        // and its intent's data ends in that same peer id.
        assertEquals("im-dialog-2", shortcut.getId());
        assertEquals("Boris Ivanov", shortcut.getShortLabel().toString());
        assertEquals("vkontakte://vk.com/write2", shortcut.getIntent().getDataString());
    }

    @Test
    public void theMenuClearsTheDialogsHistoryOnTheServer() throws Exception {
        MainActivity main = openListWithOneDialog();
        RecyclerView list = main.findViewById(R.id.dialogs_list);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int clear = -1;
        for (int i = 0; i < items.getCount(); i++) {
            if (main.getString(R.string.vkim_dialogs_list_option_clear).equals(items.getItemAtPosition(i))) {
                clear = i;
            }
        }
        items.performItemClick(null, clear, clear);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server store counts calls by method name; the test waits for deleteConversation,
        // then requires exactly one call.
        for (int i = 0; i < 200 && !server.store().calls.containsKey("messages.deleteConversation"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, (int) server.store().calls.getOrDefault("messages.deleteConversation", 0));
    }

    @Test
    public void theListOpensWithTheSavedFilter() throws Exception {
        ImEngineHolder.getEngine().clearCache().get();
        AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
        // User 1 writes to user 3 and user 2 writes to user 1, giving two dialogs of which only
        // the one with peer 2 is incoming.
        server.store().sendAs(1, 3, "Thanks for the book");
        server.store().sendAs(2, 1, "See you at six");
        // Saved before MainActivity is built, so the list has to read the stored filter when it
        // opens.
        DialogsFilterStorage.INSTANCE.setDefaultFilter(DialogsFilter.UNREAD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new DialogsFragment.Builder().createIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView list = main.findViewById(R.id.dialogs_list);
        for (int i = 0; i < 200 && list.findViewHolderForAdapterPosition(0) == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Under UNREAD only the dialog with incoming mail from user 2 remains, one row titled with
        // that user's name.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Boris Ivanov", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.vkim_dialog_title)).getText().toString());
    }
}
