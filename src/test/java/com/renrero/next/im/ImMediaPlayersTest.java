/*
 * Checks which Android service each chat player starts under Robolectric. The voice message player
 * starts its service on attach and later sends it a stop command; the audio player starts the
 * music player service on acquire.
 */
package com.renrero.next.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.renrero.next.AudioMessagePlayerService;
import com.renrero.next.audio.player.PlayerService;
import com.renrero.next.media.audio.AudioMessageServiceCommands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat screens' players: voice messages go to the voice message service, audio to the music player. */
@RunWith(RobolectricTestRunner.class)
public class ImMediaPlayersTest {

    @Test
    public void voiceMessagesStartAndStopTheVoiceMessageService() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        AudioMsgPlayerImpl player = new AudioMsgPlayerImpl();

        player.attach(activity);
        // getNextStartedService pops the oldest started intent, so this reads the first service
        // the attach started.
        assertEquals(AudioMessagePlayerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        player.stop();
        Intent started;
        String lastAction = null;
        // Drains every intent started since the attach and keeps only the last action, so the stop
        // must be the last service command sent.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            lastAction = started.getAction();
        }
        assertEquals(AudioMessageServiceCommands.actionStop, lastAction);
    }

    @Test
    public void audioAttachmentsHoldTheMusicPlayer() {
        Application app = RuntimeEnvironment.getApplication();
        AudioPlayerImpl player = new AudioPlayerImpl();

        player.acquire();
        assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Pairs the acquire above, so the hold ends with the test.
        player.release();
    }
}
