package me.brasavel.appkit.b;

import android.support.v7.widget.RecyclerView;

import com.renrero.next.media.MediaPlayback;

/**
 * A list's scroll listener that has its inline player pick again the item to play as the list moves.
 */
public final class AutoPlayScrollListener extends RecyclerView.OnScrollListener {
    private final MediaPlayback playback;

    public AutoPlayScrollListener(MediaPlayback playback) {
        this.playback = playback;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (playback != null) {
            playback.update();
        }
    }
}
