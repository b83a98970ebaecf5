/*
 * Creates a chat as user 1 through the engine's API context, sends a message and pins it, then
 * opens PinnedMsgFragment for that peer and waits for its text. The voice message service is built
 * with Robolectric and registered as the binding for its component, so the screen binds to that
 * same instance. A test can then start playback on the service directly and check that the screen
 * redraws the pinned text.
 */
package com.renrero.next.fragments.messages.pinnedmsg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.renrero.next.AudioMessagePlayerService;
import com.renrero.next.ImServerTest;
import com.renrero.next.R;
import com.renrero.next.im.ImEngineHolder;
import com.renrero.next.media.audio.AudioMessageServiceCommands;
import com.vk.auth.AuthConfig;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.ui.media.audiomsg.AudioMsgTrack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The pinned message screen shows the text of the message pinned in the chat, as the server keeps it, and redraws it
 * when a voice message's playback changes.
 */
public class PinnedMsgFragmentTest extends ImServerTest {

    @Test
    public void showsThePinnedMessagesText() throws Exception {
        assertEquals("Meet at noon", openPinned(voiceMessageService()).getText().toString());
    }

    @Test
    public void aVoiceMessagesPlaybackRedrawsThePinnedMessage() throws Exception {
        final AudioMessagePlayerService service = voiceMessageService();
        final TextView text = openPinned(service);
        // Blanked so that the later assertion passes only if the screen writes the text again.
        text.setText("");

        // Calls onStartCommand directly with a play action, a track and a source extra, flags 0
        // and start id 1.
        service.onStartCommand(new Intent(AudioMessageServiceCommands.actionPlay).putExtra("track",
                new AudioMsgTrack(0, 7, 1, "", "http://127.0.0.1/audio1.ogg", 1)).putExtra("source", "test"), 0, 1);
        // Runs the playback callbacks posted to the main looper, which the screen answers by
        // redrawing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Meet at noon", text.getText().toString());
    }

    /** The voice message service that the screen's player binds to. */
    private static AudioMessagePlayerService voiceMessageService() {
        // create() runs the service's onCreate without starting it.
        final AudioMessagePlayerService service = Robolectric.buildService(AudioMessagePlayerService.class).create().get();
        final Application app = RuntimeEnvironment.getApplication();
        // Makes every bindService for this component connect to the binder from service.onBind, so
        // the screen talks to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioMessagePlayerService.class), service.onBind(null));
        return service;
    }

    /** The pinned message screen of a new chat whose message "Meet at noon" is pinned, once it shows the text. */
    private static TextView openPinned(AudioMessagePlayerService service) throws Exception {
        final AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
        // call reduces the createChat response to its digits; adding 2000000000 gives the peer id,
        // so chat id 3 gives peer 2000000003.
        final int peerId = 2000000000 + Integer.parseInt(call("messages.createChat", "user_ids", "2,3"));
        // The send response reduced to its digits is the new message's id, passed as is to the pin
        // call.
        final String msgId = call("messages.send", "peer_id", String.valueOf(peerId), "message", "Meet at noon");
        call("messages.pin", "peer_id", String.valueOf(peerId), "message_id", msgId);

        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final PinnedMsgFragment fragment = (PinnedMsgFragment) new PinnedMsgFragment.PinnedMsgBuilder().setDialogId(peerId).createFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final TextView text = fragment.getView().findViewById(R.id.vkim_pinned_msg_text);
        // Polls up to 100 times 50 ms until the pinned text has arrived and is shown.
        for (int i = 0; i < 100 && text.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return text;
    }

    /**
     * Runs one request through the engine's API context with params given as name, value pairs:
     * ("peer_id", "5", "message", "Hi") sets two params; the response is reduced to its digit
     * characters.
     */
    private static String call(String method, String... params) throws Exception {
        final ApiExtendedRequest.Builder request = new ApiExtendedRequest.Builder();
        request.method(method).version("5.84");
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return ImEngineHolder.getEngine().getConfig().getApiCallContext().execute(request.build(), r -> r).replaceAll("\\D", "");
    }
}
