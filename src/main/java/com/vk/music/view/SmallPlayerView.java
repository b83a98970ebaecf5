/*
 * The constructor inflates the bar's layout into this vertical LinearLayout and wires play/pause
 * to AudioFacade. The update methods form a chain: setState sets the button label and calls
 * onTrackChanged, which sets title and artist and calls onInfoChanged, which sets both progress
 * bars, so each call also refreshes everything after it. A null PlayerInfo clears the texts and
 * zeroes both bars.
 */
package com.vk.music.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrero.next.R;
import com.renrero.next.audio.AudioFacade;
import com.renrero.next.audio.player.PlayerInfo;
import com.renrero.next.audio.player.PlayerState;
import com.renrero.next.audio.player.PlayerTrack;

/**
 * The player bar under a screen: the track playing, how far it has played, and play/pause.
 */
public class SmallPlayerView extends LinearLayout {
    private final TextView title;
    private final TextView artist;
    private final Button playPause;
    private final ProgressBar progress;

    public SmallPlayerView(Context context) {
        this(context, null);
    }

    public SmallPlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true makes the layout's views children of this view, which the findViewById
        // calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.music_small_player, this, true);
        title = findViewById(R.id.small_player_title);
        artist = findViewById(R.id.small_player_artist);
        playPause = findViewById(R.id.small_player_play_pause);
        progress = findViewById(R.id.small_player_progress);
        // The click only toggles playback; the label follows on the next setState.
        playPause.setOnClickListener(v -> AudioFacade.togglePlayPause());
    }

    public void setState(PlayerState state, @Nullable PlayerInfo info) {
        // Any state but PLAYING shows Play.
        playPause.setText(state == PlayerState.PLAYING ? R.string.music_pause : R.string.music_play);
        onTrackChanged(info);
    }

    public void onTrackChanged(@Nullable PlayerInfo info) {
        PlayerTrack track = info == null ? null : info.getTrack();
        title.setText(track == null ? null : track.title);
        artist.setText(track == null ? null : track.artist);
        onInfoChanged(info);
    }

    public void onInfoChanged(@Nullable PlayerInfo info) {
        progress.setProgress(info == null ? 0 : info.getProgress());
        progress.setSecondaryProgress(info == null ? 0 : info.getSecondaryProgress());
    }
}
