/*
 * Drives ChatFragment against the test API server. Each test signs a user in and sets up server
 * state with raw API calls or direct uploads. It then adds the fragment to a Robolectric activity
 * and idles the main looper so posted work runs. Asynchronous results are polled by await, which
 * idles the looper every 25 ms and gives up silently after about 5 s, leaving the assertion that
 * follows to fail. Calls the fragment makes on UiProvider are recorded in opened, and stop resets
 * the provider, the engine's cache and its config after each test.
 */
package com.vk.im.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.AudioMessagePlayerService;
import com.renrero.next.fragments.messages.chat.draft.MsgSendVcTest;
import com.renrero.next.R;
import com.renrero.next.audio.player.PlayerService;
import com.renrero.next.im.ImEngineHolder;
import com.renrero.next.media.audio.AudioMessageListener;
import com.vk.auth.AuthConfig;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.ui.forward.UiProvider;
import com.vk.im.ui.forward.UiProviders;
import com.vk.im.ui.media.audiomsg.AudioMsgTrack;
import com.vk.im.ui.views.sticker.StickerDraweeView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The chat's header (its info section): its title opens the dialog's actions, and the chat's settings open from them; a chat's
 * pinned message shows above its messages until hidden; the bar of a dialog with a user who is no friend shows over it, and
 * its button asks to be friends, which drops the bar. A message's "Pin" pins it in the chat; a voice message's row plays it.
 */
public class ChatFragmentTest extends ApiServerTest {

    /**
     * Filled by the recording UiProvider that open installs; the settings test expects entries
     * shaped as openChatSettings[peer id].
     */
    private final List<String> opened = new ArrayList<>();

    @After
    public void stop() throws Exception {
        // Clears the provider first, then waits on the cache clear with get() so it has finished
        // before the config is dropped and the next test starts.
        UiProviders.set(null);
        ImEngineHolder.getEngine().clearCache().get();
        ImEngineHolder.getEngine().changeConfig(null);
    }

    /**
     * Signs user 1 in, creates the chat "Trip" with users 2 and 3 and answers its peer id
     */
    private static int newChat() throws Exception {
        final AuthConfig account = signIn(1);
        // The engine takes the new token and secret; idling the looper lets the work this posts
        // finish before any API call.
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
        // The digits of the raw answer are the new chat's id; adding 2000000000 gives the peer id,
        // so an answer of 7 yields 2000000007.
        return 2000000000 + Integer.parseInt(call("messages.createChat", "user_ids", "2,3", "title", "Trip"));
    }

    private static String call(String method, String... params) throws Exception {
        final ApiExtendedRequest.Builder request = new ApiExtendedRequest.Builder();
        request.method(method).version("5.84");
        // Params come as name, value pairs; an odd count throws on params[i + 1].
        for (int i = 0; i < params.length; i += 2) request.param(params[i], params[i + 1]);
        // The identity parser returns the raw response text and every non-digit is stripped, so
        // {"response":42} becomes "42"; an answer holding several numbers would run their digits
        // together.
        return ImEngineHolder.getEngine().getConfig().getApiCallContext().execute(request.build(), r -> r).replaceAll("[^\\d]", "");
    }

    private ChatFragment open(AppCompatActivity activity, int peerId) {
        // Installed before the fragment is added, so its first calls on UiProvider are already
        // recorded.
        UiProviders.set(MsgSendVcTest.inert(UiProvider.class, opened));
        final ChatFragment fragment = new ChatFragment();
        final Bundle args = new Bundle();
        args.putInt("peer_id", peerId);
        fragment.setArguments(args);
        // commitNow attaches the fragment synchronously, so getView is ready when this returns;
        // the idle then runs what its start posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void theChatSettingsOpenFromTheHeader() throws Exception {
        final int peerId = newChat();
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final ChatFragment fragment = open(activity, peerId);

        final View toolbar = fragment.getView().findViewById(R.id.toolbar);
        // The toolbar must sit inside the header's info container, the part whose tap opens the
        // actions.
        assertEquals(R.id.dialog_header_info_container, ((View) toolbar.getParent()).getId());
        toolbar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's actions open as a popup window; Robolectric keeps the latest one the
        // application showed.
        final PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        final RecyclerView actions = popup.getContentView().findViewById(R.id.dialog_actions_list_content);
        // A chat offers four actions, and the first one must open the chat's settings with the
        // chat's peer id.
        assertEquals(4, actions.getAdapter().getItemCount());
        actions.getChildAt(0).performClick();
        assertEquals(Arrays.asList("openChatSettings[" + peerId + "]"), opened);
    }

    @Test
    public void theChatShowsItsPinnedMessage() throws Exception {
        final int peerId = newChat();
        // The digits of the answer are the new message's id, which is passed on to pin it.
        final String msgId = call("messages.send", "peer_id", String.valueOf(peerId), "message", "Meet at nine", "random_id", "5");
        call("messages.pin", "peer_id", String.valueOf(peerId), "message_id", msgId);
        final ChatFragment fragment = open(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), peerId);

        final ViewGroup bar = fragment.getView().findViewById(R.id.pinned_msg);
        // The pinned message loads asynchronously; the loop polls up to 200 times, 25 ms apart,
        // idling the main looper each time.
        for (int i = 0; i < 200 && bar.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Meet at nine", ((TextView) bar.getChildAt(0)).getText().toString());
        // The bar's second child hides it, and the change is synchronous, so no wait is needed.
        bar.getChildAt(1).performClick();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void pinOnAMessageOfTheChatPinsItOnTheServerAndItsBarShowsIt() throws Exception {
        final int peerId = newChat();
        call("messages.send", "peer_id", String.valueOf(peerId), "message", "Meet at nine", "random_id", "5");
        final ChatFragment fragment = open(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), peerId);
        final ViewGroup bar = fragment.getView().findViewById(R.id.pinned_msg);
        final RecyclerView rows = rowsOf(fragment);
        // Nothing is pinned yet, so the bar starts hidden; this keeps the later check from passing
        // on a bar that was already shown.
        assertEquals(View.GONE, bar.getVisibility());

        // Tapping the last laid-out row opens the message's actions as an AlertDialog.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView actions = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int pin = 0;
        while (!"Pin".equals(actions.getAdapter().getItem(pin))) pin++;
        actions.performItemClick(null, pin, pin);
        // Idling lets the pin confirmation show before its positive button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The bar shows the pinned message of the chat as the server gives it
        await(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals("Meet at nine", ((TextView) bar.getChildAt(0)).getText().toString());
    }

    @Test
    public void theDialogBarShowsAndItsButtonAsksToBeFriends() throws Exception {
        // Earlier test classes may have left peer 6's dialog in the engine's storage; start from the server's.
        ImEngineHolder.getEngine().clearCache().get();
        final AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog with user 6; the bar text checked below expects that user not to be a friend
        // of user 1.
        final ChatFragment fragment = open(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), 6);

        final ViewGroup bar = fragment.getView().findViewById(R.id.dialog_bar);
        await(() -> bar.getVisibility() == View.VISIBLE);
        final TextView text = bar.findViewById(R.id.vkim_dialog_bar_text);
        assertEquals("Fedor Volkov is not among your friends", text.getText().toString());
        final ViewGroup buttons = bar.findViewById(R.id.vkim_dialog_bar_buttons);
        assertEquals("Add to friends", ((TextView) buttons.getChildAt(0)).getText().toString());
        // Tapping the first button sends the friend request.
        buttons.getChildAt(0).performClick();
        // The engine asks the server and loads the dialog again; on a busy machine that may take a while.
        for (int i = 0; i < 4; i++) await(() -> bar.getVisibility() == View.GONE);
        // Four awaits allow about 20 s in all, and each returns at once when the bar is already
        // gone.
        assertEquals(View.GONE, bar.getVisibility());
    }

    /**
     * Polls at most 200 times with 25 ms sleeps, about 5 s, idling the main looper between checks
     * so posted UI work runs; on timeout it returns without failing.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * User 2 writes to user 1, who opens the chat: the message list, once it shows the message, answers its rows
     */
    private RecyclerView openWithMessageFromUser2(String text) throws Exception {
        // The store posts the message on the server before user 1 signs in, so the chat's first
        // load already holds it.
        server.store().sendAs(2, 1, text);
        final AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
        return rowsOf(open(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), 2));
    }

    /**
     * The chat's message list, once it shows its rows
     */
    private static RecyclerView rowsOf(ChatFragment fragment) throws InterruptedException {
        // The container's first child wraps the RecyclerView, so this path depends on that layout
        // nesting.
        final ViewGroup list = (ViewGroup) ((ViewGroup) fragment.getView().findViewById(R.id.messages_list_container)).getChildAt(0);
        final RecyclerView rows = (RecyclerView) list.getChildAt(0);
        // If no rows appear within the await's time, the empty list is still returned and the
        // caller's checks fail instead.
        await(() -> rows.getChildCount() > 0);
        return rows;
    }

    @Test
    public void aStickerInTheHistoryShowsAsAStickerRow() throws Exception {
        // Only the sign-in matters here; the chat this creates is not used.
        newChat();
        // Sets the store's purchased flag for user 1 before the sticker is sent.
        server.store().setPurchased(1, true);
        // Sends sticker 101 to user 2's dialog as user 1.
        call("messages.send", "peer_id", "2", "sticker_id", "101", "random_id", "9");
        final RecyclerView rows = rowsOf(open(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), 2));
        final View row = rows.getChildAt(rows.getChildCount() - 1);
        // The newest row's first child's first child is expected to be the sticker's image view.
        final View image = ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0);
        assertEquals(StickerDraweeView.class, image.getClass());
        // A non-null controller shows that an image request was attached to the view.
        assertNotNull(((StickerDraweeView) image).getController());
    }

    @Test
    public void aTapOnAMessageOffersItsActionsAndCopiesIt() throws Exception {
        final RecyclerView rows = openWithMessageFromUser2("See you at nine");
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView actions = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int copy = 0;
        while (!"Copy".equals(actions.getAdapter().getItem(copy))) copy++;
        actions.performItemClick(null, copy, copy);
        final ClipboardManager clipboard = (ClipboardManager) rows.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold exactly the message text, with nothing added.
        assertEquals("See you at nine", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aVoiceMessageFromUser2ShowsItsRowAndItsPlayControlPlaysIt() throws Exception {
        // The upload runs before the chat opens, so the message is already on the server.
        final String audio = voiceMessageFromUser2();
        // Registers 1000 ms of media with no preparation delay for the audio address;
        // Robolectric's shadow player needs media info for a data source before it can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The voice message service that the chat's player binds to and starts with its commands (the music one stays unbound)
        final AudioMessagePlayerService service = Robolectric.buildService(AudioMessagePlayerService.class).create().get();
        final Application app = RuntimeEnvironment.getApplication();
        // Binds intents for AudioMessagePlayerService to this service's own binder, so the
        // player's bindService reaches the instance whose listener is added below.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioMessagePlayerService.class),
                new ComponentName(app, AudioMessagePlayerService.class), service.onBind(null));
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, PlayerService.class));
        final AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
        final ChatFragment fragment = new ChatFragment();
        final Bundle args = new Bundle();
        args.putInt("peer_id", 2);
        fragment.setArguments(args);
        Robolectric.buildActivity(AppCompatActivity.class).setup().get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // The row is found by its shown length, 00:01, and the first child of that text's parent
        // is the play control.
        final View length = findText(rowsOf(fragment), "00:01");
        ((ViewGroup) length.getParent()).getChildAt(0).performClick();

        final List<String> playing = new ArrayList<>();
        // Adding the listener after the tap still works, because the start commands wait in the
        // shadow's queue and reach the service only in the loop below.
        service.addListener(new AudioMessageListener() {
            @Override
            public void onTrackStateChanged(AudioMsgTrack track) {
                // Only states in which the track plays are recorded, with the track's remote
                // address.
                if (track.isPlaying()) playing.add(track.getRemoteFileUri());
            }

            @Override
            public void onTrackChanged(AudioMsgTrack track) {
            }
        });
        // Drains every queued started-service intent and drops those for other services; this
        // service's commands run here with flags 0 and start id 1.
        for (Intent command; (command = shadowOf(app).getNextStartedService()) != null; ) {
            if (AudioMessagePlayerService.class.getName().equals(command.getComponent().getClassName())) service.onStartCommand(command, 0, 1);
        }
        // Playback starts asynchronously; the first playing address must be the uploaded voice
        // message's.
        await(() -> !playing.isEmpty());
        assertEquals(audio, playing.get(0));
    }

    /**
     * User 2 records a voice message and sends it to user 1, through the server's upload; answers its audio's address
     */
    private static String voiceMessageFromUser2() throws Exception {
        // Every request below authenticates as user 2 with this token.
        final String token = "&access_token=" + server.store().tokenFor(2);
        // Step one: ask for an upload address for an audio message.
        final String upload = new JSONObject(http("/method/docs.getUploadServer?type=audio_message" + token, null))
                .getJSONObject("response").getString("upload_url");
        // Step two: post the bytes to that address; the answer names the stored file.
        final String file = new JSONObject(http(upload, "OggS".getBytes())).getString("file");
        // Step three: save the file as a document; the answer holds the audio message with its id
        // and its link.
        final JSONObject voice = new JSONObject(http("/method/docs.save?file=" + file + token, null))
                .getJSONObject("response").getJSONObject("audio_message");
        // Step four: send the message to user 1, with the attachment formed from owner 2 and the
        // saved id, for example audio_message2_17 for id 17.
        http("/method/messages.send?peer_id=1&random_id=3&attachment=audio_message2_" + voice.getInt("id") + token, null);
        return voice.getString("link_ogg");
    }

    private static String http(String url, byte[] body) throws Exception {
        // Relative paths go to the test server's host; the upload address is already absolute and
        // is used as given.
        final HttpURLConnection c = (HttpURLConnection) new URL(url.startsWith("http") ? url : "http://" + server.host() + url).openConnection();
        if (body != null) {
            // Writing a body makes HttpURLConnection send a POST instead of a GET.
            c.setDoOutput(true);
            c.getOutputStream().write(body);
        }
        // Reading the input stream sends the request and throws on an HTTP error status; the
        // stream closes after reading.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theMessagesInSightAreMarkedRead() throws Exception {
        // The chat opens on the dialog with user 2's message, and nothing here marks it read, so
        // the fragment must do so.
        openWithMessageFromUser2("See you at nine");
        final ApiExtendedRequest.Builder request = new ApiExtendedRequest.Builder();
        request.method("messages.getConversations").version("5.84");
        // A one-slot array lets the lambda keep the last answer for the final assertion.
        final String[] answer = {""};
        await(() -> {
            try {
                // Asks the server for the conversations on each poll; a checked failure is
                // rethrown unchecked because BooleanSupplier cannot throw one.
                answer[0] = ImEngineHolder.getEngine().getConfig().getApiCallContext().execute(request.build(), r -> r);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return answer[0].contains("\"unread_count\":0");
        });
        // Checked again because await returns without failing when its time runs out.
        assertEquals(true, answer[0].contains("\"unread_count\":0"));
    }

    @Test
    public void aTapOnALinkInAMessageOffersToOpenIt() throws Exception {
        final RecyclerView rows = openWithMessageFromUser2("https://example.com/a");
        // The newest row's first child is the text view that holds the link.
        final TextView text = (TextView) ((ViewGroup) rows.getChildAt(rows.getChildCount() - 1)).getChildAt(0);
        // x lands on the third character and y one pixel below the first line's top, both in view
        // coordinates after padding, so the touch falls on the link.
        final float x = text.getTotalPaddingLeft() + text.getLayout().getPrimaryHorizontal(2);
        final float y = text.getTotalPaddingTop() + text.getLayout().getLineTop(0) + 1;
        // A DOWN at 0 ms and an UP at 10 ms make a short tap.
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        final ListView actions = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The link's menu lists Open first, and choosing it starts an activity whose data is the
        // link.
        assertEquals("Open", actions.getAdapter().getItem(0));
        actions.performItemClick(null, 0, 0);
        assertEquals("https://example.com/a", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
