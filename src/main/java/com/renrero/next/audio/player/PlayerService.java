package com.renrero.next.audio.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renrero.next.audio.AudioFacade;
import com.renrero.next.audio.utils.ServiceConnector;

/**
 * Keeps the music playing in the background: started by the player when a track starts, it holds the media session
 * (lock screen and headset buttons) and stops itself when the player stops.
 */
public final class PlayerService extends Service implements PlayerEventListener {
    private PlayerController controller;
    private MediaSessionHelper session;

    @Override
    public void onCreate() {
        super.onCreate();
        controller = AudioFacade.getPlayer();
        // Buttons and the lock screen may start, skip or seek only while a track is loaded.
        session = new MediaSessionHelper(this, controller, () -> controller.getCurrentTrack() != null);
        controller.addListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        session.updateSession();
        if (controller.getState() == PlayerState.STOPPED || controller.getState() == PlayerState.IDLE) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceConnector.LocalBinder<>(this);
    }

    @Override
    public void onDestroy() {
        controller.removeListener(this);
        session.deactivate();
        super.onDestroy();
    }

    public PlayerController getController() {
        return controller;
    }

    public SavedTracks getSavedTracks() {
        return SavedTracks.getInstance();
    }

    @Override
    public void onPlayerStateChanged(PlayerState state, PlayerInfo info) {
        session.updateSession();
        if (state == PlayerState.STOPPED) {
            stopSelf();
        }
    }

    @Override
    public void onTrackChanged(PlayerInfo info) {
        session.updateSession();
    }
}
