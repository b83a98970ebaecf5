package com.renrero.next.media;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

/**
 * A list of playable items (a video list's adapter): the list that shows them and the item at each
 * position, so that the one nearest the screen's centre can be picked to play.
 */
public interface MediaListProvider {

    @Nullable
    RecyclerView getRecyclerView();

    @Nullable
    MediaSource2 getMediaItem(int position);
}
