/*
 * Turns media-button broadcasts into commands on the shared PlayerController. Only key-down events
 * of ACTION_MEDIA_BUTTON are used, and each key maps to one player call. The headset hook toggles
 * play and pause, but a second press within DOUBLE_CLICK_MS skips to the next track. Press timing
 * lives in a static field that every receiver instance shares, guarded by the class lock.
 */
package com.renrero.next.audio.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.renrero.next.audio.AudioFacade;

/**
 * Takes the media buttons (headset, Bluetooth) to the player when they come as a broadcast.
 */
public final class MediaButtonEventReceiver extends BroadcastReceiver {
    private static final long DOUBLE_CLICK_MS = 500;
    /**
     * Zero means no press is waiting for a partner.
     */
    private static long lastClick;

    /**
     * Asked once per headset-button press: true when the one before came less than half a second ago.
     */
    static synchronized boolean isDoubleClick() {
        long now = SystemClock.uptimeMillis();
        boolean doubleClick = lastClick != 0 && now - lastClick < DOUBLE_CLICK_MS;
        // A detected pair resets to zero, so a third quick press starts a new pair: presses at
        // 1000, 1300 and 1500 ms give false, true, false.
        lastClick = doubleClick ? 0 : now;
        return doubleClick;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Key-up events are dropped so each press acts only once.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        PlayerController player = AudioFacade.getPlayer();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
                // The first press of a pair has already toggled playback, so a quick double press
                // toggles and then skips.
                if (isDoubleClick()) {
                    player.playNext();
                } else {
                    player.togglePlayPause();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                player.togglePlayPause();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                player.play();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                player.pause();
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                player.stop();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                player.playNext();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                player.playPrevious();
                break;
        }
    }
}
