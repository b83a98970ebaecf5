/*
 * Runs the whole app as user 1 against the test IM server. start builds MainActivity on the
 * dialogs list, runs the sync service the activity asks for, and waits until the engine is
 * connected and the seeded dialog shows. Server state is set through the store, or as user 2 with
 * raw API calls, and the chat is driven through its views and dialogs. Results are read back from
 * the server with messages.getHistory, polled by waitUntil. Flows that pick a dialog run the
 * picker as its own MainActivity and hand its result intent back to the activity that asked, which
 * then starts the chat.
 */
package com.vk.im.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrero.next.AudioMessagePlayerService;
import com.renrero.next.FragmentWrapperActivity;
import com.renrero.next.ImServerTest;
import com.renrero.next.MainActivity;
import com.renrero.next.PhotoViewerTest;
import com.renrero.next.R;
import com.renrero.next.RepostActivity;
import com.renrero.next.SendActivity;
import com.renrero.next.attachments.PostAttachment;
import com.renrero.next.fragments.PostViewFragment;
import com.renrero.next.audio.player.PlayerService;
import com.renrero.next.fragments.messages.dialogs.DialogsFragment;
import com.renrero.next.im.ImEngineHolder;
import com.renrero.next.sync.im.VkImSyncService;
import com.vk.attachpicker.AttachActivity;
import com.vk.common.links.LinkHandlerTest;
import com.vk.dto.newsfeed.entries.Post;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.models.SyncState;
import com.vk.im.ui.views.FrescoImageView;
import com.vk.lists.RecyclerPaginatedView;
import com.vk.photogallery.GalleryLoaderTest;
import com.vk.navigation.NavigationBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * With the app started as user 1 (its start runs the long poll), what user 2 writes and types shows in the open
 * chat, notifies and tops the dialogs list; what the chat sends reaches the server: a reply, a forward to the
 * dialog picked, a reposted post, a picture shared from another app, the pictures and document picked with "+"; an
 * edit emptied offers the message's delete. What a message carries shows in the chat and opens from it.
 */
public class ChatMessagesTest extends ImServerTest {

    /** The signed-in start, its dialogs list shown, and the long poll it asks VkImSyncService for running. */
    private static MainActivity start() throws Exception {
        final ImEngine engine = startEngine();
        // The chat's players bind their services only on a device
        for (Class<?> player : new Class<?>[]{PlayerService.class, AudioMessagePlayerService.class}) {
            shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(RuntimeEnvironment.getApplication(), player));
        }
        // Seeds two dialogs before the app starts, one that user 2 wrote to user 1 and one that
        // user 1 wrote to user 3, so the list has both to show.
        server.store().sendAs(2, 1, "See you at nine");
        server.store().sendAs(1, 3, "Thanks for the book");
        // The intent is DialogsFragment's own, so MainActivity opens on the dialogs list.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new DialogsFragment.Builder().createIntent(RuntimeEnvironment.getApplication())).setup().get();
        Intent service;
        // Robolectric records started services instead of running them; this drains the queue and
        // runs only the sync service, with the intent it was started with, dropping the rest.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (VkImSyncService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(VkImSyncService.class, service).create().startCommand(0, 1);
            }
        }
        // Waits for the long poll to connect, then for the dialog with user 2 to appear in the
        // list.
        waitUntil(() -> engine.getSyncState() == SyncState.CONNECTED);
        waitUntil(() -> row(main, "Boris Ivanov") != null);
        return main;
    }

    /**
     * Looks only at laid-out rows, so a dialog scrolled out of sight is answered as null.
     */
    private static View row(Activity list, String text) {
        final RecyclerView rows = list.findViewById(R.id.dialogs_list);
        for (int i = 0; i < rows.getChildCount(); i++) if (findText(rows.getChildAt(i), text) != null) return rows.getChildAt(i);
        return null;
    }

    /** The chat that a tap on the dialog opens, once it shows its messages. */
    private static Activity openChat(Activity list, String title) {
        row(list, title).performClick();
        // The tap only records the started intent, and chatOf turns it into a running chat.
        return chatOf(shadowOf(list).getNextStartedActivity());
    }

    private static Activity chatOf(Intent intent) {
        // Built with the recorded intent, so the chat opens the dialog that the tap or the picker
        // chose.
        final Activity chat = Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup().get();
        // Waits until the message list has at least one row.
        waitUntil(() -> rows(chat).getChildCount() > 0);
        return chat;
    }

    private static RecyclerView rows(Activity chat) {
        // The same nesting as in the fragment: the container's first child wraps the RecyclerView;
        // nothing waits here.
        final ViewGroup list = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.messages_list_container)).getChildAt(0);
        return (RecyclerView) list.getChildAt(0);
    }

    private static String texts(View view) {
        final StringBuilder out = new StringBuilder();
        appendTexts(view, out);
        return out.toString();
    }

    /** User 2 calls a method of the server, as its own app would. */
    private static void asUser2(String method, String params) throws Exception {
        // Opening and closing the stream is enough to send the GET; its answer is ignored, and
        // params go in raw, so they must already be URL encoded.
        new URL("http://" + server.host() + "/method/" + method + "?v=5.84&access_token=" + server.store().tokenFor(2) + "&" + params)
                .openStream().close();
    }

    @Test
    public void whatUser2WritesAndTypesShowsInTheOpenChat() throws Exception {
        final Activity chat = openChat(start(), "Boris Ivanov");
        final Toolbar header = chat.findViewById(R.id.dialog_header_info_container).findViewById(R.id.toolbar);

        // User 2 reports typing toward user 1, and the open chat's header subtitle must come to
        // show it.
        asUser2("messages.setActivity", "peer_id=1&type=typing");
        waitUntil(() -> "typing…".contentEquals(String.valueOf(header.getSubtitle())));
        // These messages are put on the server after the chat opened, so the chat must pick them
        // up while open.
        server.store().sendAs(2, 1, "I am at the station");
        server.store().sendAs(2, 1, "Where are you?");
        // Each text is matched with a trailing \n, so a longer text that only starts with it does
        // not count.
        waitUntil(() -> texts(rows(chat)).contains("I am at the station\n") && texts(rows(chat)).contains("Where are you?\n"));
    }

    @Test
    public void aReceivedMessageNotifiesAndTopsTheDialogsList() throws Exception {
        final MainActivity main = start();
        final NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        server.store().sendAs(2, 1, "I am at the station");
        server.store().sendAs(2, 1, "Where are you?");
        final RecyclerView list = main.findViewById(R.id.dialogs_list);
        // Row 0 is the top of the list, and it must come to show the newest text; the sender's
        // name is checked after.
        waitUntil(() -> texts(list.getChildAt(0)).contains("Where are you?"));
        assertTrue(texts(list.getChildAt(0)).contains("Boris Ivanov"));
        // Passes once any posted notification's text holds the newest message.
        waitUntil(() -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Where are you?")));
    }

    private static String history(int peerId, String expected) throws Exception {
        // A count of 1 fetches only the newest message, so the expected text must be in it.
        return history(peerId, expected, 1);
    }

    /** The dialog's last messages on the server, once they hold what is expected. */
    private static String history(int peerId, String expected, int count) throws Exception {
        final String[] history = {""};
        waitUntil(() -> {
            try {
                // Polls the server's history through the engine's API context rather than the
                // engine's cache, so the check sees what reached the server.
                history[0] = ImEngineHolder.getEngine().getConfig().getApiCallContext().execute(new ApiExtendedRequest.Builder()
                        .method("messages.getHistory").param("peer_id", peerId).param("count", count).version("5.84").build(), r -> r);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return history[0].contains(expected);
        });
        return history[0];
    }

    /** A tap on the chat's last message, then one of its actions. */
    private static void tapAction(Activity chat, String action) {
        final RecyclerView rows = rows(chat);
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView actions = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int i = 0;
        while (!action.equals(actions.getAdapter().getItem(i))) i++;
        actions.performItemClick(null, i, i);
        // Idles so that whatever the action posts has run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.writebar_edit)).setText(text);
        // The send button takes whatever text was just set, the empty text included.
        chat.findViewById(R.id.writebar_send).performClick();
    }

    @Test
    public void anOwnAddressWithoutASchemeInAMessageOpensItsChat() throws Exception {
        final MainActivity main = start();
        // The message arrives before the chat opens, so the chat's first load holds it.
        server.store().sendAs(2, 1, "vk.com/write3");
        final Activity chat = openChat(main, "Boris Ivanov");
        waitUntil(() -> findText(rows(chat), "vk.com/write3") != null);
        final View link = findText(rows(chat), "vk.com/write3");
        final long now = SystemClock.uptimeMillis();
        // A touch 2 px from the left edge at half the view's height lands on the text's start, and
        // a DOWN and an UP 50 ms apart make a tap.
        link.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, link.getHeight() / 2f, 0));
        link.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 2, link.getHeight() / 2f, 0));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The link menu's first item opens the link, and the fragment it opens must be for peer 3.
        assertEquals(3, LinkHandlerTest.opened(chat).getArguments().getInt(NavigationBase.PEER_ID));
    }

    @Test
    public void aReplyReachesTheServerWithTheMessageItAnswers() throws Exception {
        final Activity chat = openChat(start(), "Boris Ivanov");
        // Reply acts on the newest row, which is user 2's seeded message.
        tapAction(chat, "Reply");
        send(chat, "On my way");
        final String history = history(2, "On my way");
        // The history text is the assertion's message, so a failure shows what the server holds.
        assertTrue(history, history.contains("\"reply_message\":{") && history.contains("See you at nine"));
    }

    @Test
    public void aForwardGoesToTheDialogPicked() throws Exception {
        final Activity chat = openChat(start(), "Boris Ivanov");
        tapAction(chat, "Forward");
        // Forward asks for a dialog with a request for a result; the picker runs as its own
        // MainActivity built from that intent.
        final ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        final MainActivity pickerScreen = Robolectric.buildActivity(MainActivity.class, picker.intent).setup().get();
        waitUntil(() -> row(pickerScreen, "Clara Smirnova") != null);
        row(pickerScreen, "Clara Smirnova").performClick();
        // The picker's result intent is fed back with RESULT_OK, as on a normal return from the
        // picker.
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(pickerScreen).getResultIntent());

        // The chat then starts the chosen dialog, where sending carries the forward along.
        final Activity target = chatOf(shadowOf(chat).getNextStartedActivity());
        send(target, "From Boris");
        final String history = history(3, "From Boris");
        assertTrue(history, history.contains("\"fwd_messages\":[{") && history.contains("See you at nine"));
    }

    @Test
    public void aPostRepostedToADialogReachesItAsAWallAttachment() throws Exception {
        final MainActivity main = start();
        // A post owned by user 2 with id 1; the history and the chat are both checked for its text
        // as the server gives it.
        final Post post = new Post();
        post.setOwnerId(2);
        post.setPostId(1);
        // The post goes in as a one-element parcelable array under the attachments extra.
        final RepostActivity repost = Robolectric.buildActivity(RepostActivity.class, new Intent(main, RepostActivity.class)
                .putExtra("attachments", new Parcelable[]{new PostAttachment(post)})).setup().get();
        final ShadowActivity.IntentForResult picker = shadowOf(repost).getNextStartedActivityForResult();
        final MainActivity pickerScreen = Robolectric.buildActivity(MainActivity.class, picker.intent).setup().get();
        waitUntil(() -> row(pickerScreen, "Boris Ivanov") != null);
        row(pickerScreen, "Boris Ivanov").performClick();
        shadowOf(repost).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(pickerScreen).getResultIntent());

        final Activity chat = chatOf(shadowOf(repost).getNextStartedActivity());
        send(chat, "Look at this");
        final String history = history(2, "Look at this");
        // A reposted post appears in the server's answer with type wall.
        assertTrue(history, history.contains("\"type\":\"wall\"") && history.contains("Back from the mountains"));
        waitUntil(() -> findText(rows(chat), "Back from the mountains") != null);
        shadowOf(chat).clearNextStartedActivities(); // the dialogs list that the chat started as it opened
        // Tapping the attachment's text opens the post's view.
        findText(rows(chat), "Back from the mountains").performClick();
        assertEquals(PostViewFragment.class, LinkHandlerTest.opened(chat).getFragmentClass());
    }

    /** The pictures that the chat's rows show. */
    private static List<FrescoImageView> pictures(Activity chat) {
        final List<FrescoImageView> pictures = new ArrayList<>();
        // Rows that are not view groups, or whose first child is not a visible FrescoImageView,
        // are skipped.
        final ViewGroup rows = (ViewGroup) layOut(rows(chat));
        for (int i = 0; i < rows.getChildCount(); i++) {
            final View first = rows.getChildAt(i) instanceof ViewGroup ? ((ViewGroup) rows.getChildAt(i)).getChildAt(0) : null;
            if (first instanceof FrescoImageView && first.getVisibility() == View.VISIBLE) pictures.add((FrescoImageView) first);
        }
        return pictures;
    }

    @Test
    public void aPhotoUser2SendsShowsInTheChat() throws Exception {
        final Activity chat = openChat(start(), "Boris Ivanov");
        // User 2 sends photo 1 of owner 2 while the chat is open.
        asUser2("messages.send", "peer_id=1&random_id=7&attachment=photo2_1");
        waitUntil(() -> pictures(chat).size() == 1);
        assertNotNull(pictures(chat).get(0).getController());
    }

    @Test
    public void aPictureSharedFromAnotherAppReachesTheDialogAsAPhoto() throws Exception {
        final MainActivity main = start();
        // An 8 by 8 picture, saved as a JPEG at quality 90 in the cache dir, is what gets shared.
        final File picture = new File(main.getCacheDir(), "shared.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The share arrives as ACTION_SEND with the file's URI in EXTRA_STREAM, as it would from
        // another app.
        final SendActivity share = Robolectric.buildActivity(SendActivity.class, new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture))).setup().get();
        final ShadowActivity.IntentForResult picker = shadowOf(share).getNextStartedActivityForResult();
        final MainActivity pickerScreen = Robolectric.buildActivity(MainActivity.class, picker.intent).setup().get();
        waitUntil(() -> row(pickerScreen, "Boris Ivanov") != null);
        row(pickerScreen, "Boris Ivanov").performClick();
        shadowOf(share).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(pickerScreen).getResultIntent());

        final Activity chat = chatOf(shadowOf(share).getNextStartedActivity());
        send(chat, "From my gallery");
        final String history = history(2, "From my gallery");
        // The picture must have reached the server as a photo.
        assertTrue(history, history.contains("\"type\":\"photo\""));
    }

    /** The attach picker that the write bar's "+" opens, with what is picked in it given back to the chat. */
    private static void attach(Activity chat, java.util.function.Consumer<AttachActivity> pick) {
        chat.findViewById(R.id.writebar_attach).performClick();
        // The picker is built from the intent the chat started for a result, and its result code
        // and intent go back unchanged.
        final Intent opened = shadowOf(chat).getNextStartedActivityForResult().intent;
        final AttachActivity picker = Robolectric.buildActivity(AttachActivity.class, opened).setup().get();
        pick.accept(picker);
        shadowOf(chat).receiveResult(opened, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void twoPicturesAndADocumentPickedWithPlusGoInOneMessageAndOpenFromTheChat() throws Exception {
        final Activity chat = openChat(start(), "Boris Ivanov");
        // A temp dir holds DCIM/1.jpg and DCIM/3.jpg as the gallery's pictures.
        final File pictures = Files.createTempDirectory("device").toFile();
        new File(pictures, "DCIM").mkdirs();
        for (String name : new String[]{"1.jpg", "3.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(pictures, "DCIM/" + name))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // The gallery's provider is pointed at this dir and registered under the MediaStore
        // authority, and storage permission is granted, so the picker can list the files.
        GalleryLoaderTest.DevicePictures.root = pictures.getPath();
        Robolectric.setupContentProvider(GalleryLoaderTest.DevicePictures.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            attach(chat, gallery -> {
                final RecyclerView grid = gallery.findViewById(R.id.attach_gallery_recycler_view);
                // Waits until position 3 has a holder; the pictures tapped are at positions 1 and
                // 3.
                waitUntil(() -> layOut(grid) != null && grid.findViewHolderForAdapterPosition(3) != null);
                final View third = grid.findViewHolderForAdapterPosition(3).itemView;
                grid.findViewHolderForAdapterPosition(1).itemView.performClick();
                third.performClick();
                // A tap on the counter view ends the pick.
                gallery.findViewById(R.id.attach_gallery_counter_view).performClick();
            });
        } finally {
            // Restores the root even if the pick fails, so later tests see the default again.
            GalleryLoaderTest.DevicePictures.root = "/sdcard";
        }
        attach(chat, picker -> {
            picker.findViewById(R.id.attach_picker_documents_tab).performClick();
            // The documents tab's page wraps a paginated list, and its RecyclerView holds the
            // server's documents.
            final RecyclerView docs = ((RecyclerPaginatedView) ((ViewGroup) picker.findViewById(R.id.attach_picker_page)).getChildAt(0)).getRecyclerView();
            waitUntil(() -> findText(layOut(docs), "plan.pdf") != null);
            docs.findContainingItemView(findText(docs, "plan.pdf")).performClick();
        });
        // Before sending, the write bar lists the three attachments in the order they were picked.
        assertEquals("Photo, Photo, Document", ((TextView) chat.findViewById(R.id.write_bar_attach_editor)).getText().toString());

        send(chat, "Trip files");
        final String history = history(2, "Trip files");
        // Splitting on the photo type gives 3 parts for exactly two photos, as in a X b X c; the
        // document shows by its name.
        assertTrue(history, history.split("\"type\":\"photo\"").length == 3 && history.contains("plan.pdf"));
        waitUntil(() -> pictures(chat).size() == 2 && findText(rows(chat), "plan.pdf") != null);
        findText(rows(chat), "plan.pdf").performClick();
        // Opening the document starts an activity typed application/pdf.
        assertEquals("application/pdf", shadowOf(chat).getNextStartedActivity().getType());
        pictures(chat).get(1).performClick();
        // The second picture opens the viewer at 2 of 2, so both photos are in one gallery.
        assertEquals("2/2", ((Toolbar) PhotoViewerTest.viewerRoot().findViewById(R.id.pv_toolbar)).getTitle().toString());
    }

    @Test
    public void anEditEmptiedAndSentOffersTheDeleteAndTheNextTextIsANewMessage() throws Exception {
        final Activity chat = openChat(start(), "Boris Ivanov");
        send(chat, "Typo here");
        // Waits until the sent text shows, so that Edit acts on the new message as the last row.
        waitUntil(() -> texts(rows(chat)).contains("Typo here"));
        tapAction(chat, "Edit");
        // Sending the emptied edit brings up a confirmation dialog, whose positive button deletes
        // the message.
        send(chat, "");
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        history(2, "See you at nine"); // the confirmation's delete runs from the main looper: until the server has it
        send(chat, "Fresh start");
        // The two newest messages must be the seeded one and the fresh one: the typo is gone, and
        // the new text did not replace it as an edit.
        final String history = history(2, "Fresh start", 2);
        assertTrue(history, history.contains("See you at nine") && !history.contains("Typo here"));
    }
}
