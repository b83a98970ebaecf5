/*
 * Keeps one connector per player key in a static map shared by all callers, and routes listener
 * calls by key. Starting creates and starts a new connector whose connect callback posts an empty
 * task to the UI thread. Stopping unbinds the connector if it is bound and drops its entry.
 * Listener calls for an unknown key return without effect. The class also inherits the static
 * service commands.
 */
package com.renrero.next.media.audio;

import android.content.Context;
import android.support.annotation.NonNull;

import com.renrero.next.audio.AudioFacade.PlayerKey;
import com.renrero.next.audio.utils.ServiceConnector.ServiceConnectorListener;
import com.renrero.next.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public final class AudioMessagePlayerRegistry extends AudioMessageServiceCommands {
    private static final Map<PlayerKey, AudioMessagePlayer> players = new HashMap<>();

    public static void startPlayer(Context context, @NonNull PlayerKey playerKey) {
        final AudioMessagePlayer player = new AudioMessagePlayer(new ServiceConnectorListener() {
            @Override
            public final void onConnected() {
                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                    }
                });
            }
        });
        player.start(context);
        // put replaces any connector already stored under this key.
        players.put(playerKey, player);
    }

    public static void stopPlayer(PlayerKey playerKey) {
        AudioMessagePlayer player = players.get(playerKey);

        if (player == null)
            return;

        // Only a bound connector is unbound; the map entry is removed either way.
        if (player.isBound())
            player.unbind();

        players.remove(playerKey);
    }

    public static void addListener(PlayerKey playerKey, AudioMessageListener listener) {
        AudioMessagePlayer player = players.get(playerKey);

        if (player == null)
            return;

        player.addListener(listener);
    }

    public static void removeListener(PlayerKey playerKey, AudioMessageListener listener) {
        AudioMessagePlayer player = players.get(playerKey);

        if (player == null)
            return;

        player.removeListener(listener);
    }
}
