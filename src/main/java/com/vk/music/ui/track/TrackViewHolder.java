/*
 * Track row holder whose look depends on whether the bound track is in a tracks collection given
 * at construction: a contained track gets the add icon and its image, title, artist and duration
 * dimmed to 0.4 alpha, any other gets the close icon and full alpha. Each bind also records the
 * position, which getBoundPosition returns alongside the action icon for callers.
 */
package com.vk.music.ui.track;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.vk.music.ui.base.BaseHolder;
import com.vk.music.ui.base.BaseItemHolder;
import com.renrero.next.R;
import com.renrero.next.audio.MusicTrack;

import java.util.Collection;
import java.util.List;

public final class TrackViewHolder extends BaseItemHolder<MusicTrack> {
    @NonNull
    private final List<View> dimmableViews;
    /**
     * Only cast, not copied, so changes to the caller's collection show up on the next bind.
     */
    private final Collection<MusicTrack> tracks;
    private final ImageView actionIcon;
    private int position;

    public TrackViewHolder(Collection<? extends MusicTrack> tracks, BaseHolder<MusicTrack> parent) {
        super(parent);
        this.tracks = (Collection<MusicTrack>) tracks;
        actionIcon = (ImageView) itemView.findViewById(R.id.audio_action);
        // Stays -1 until the first bind with a position.
        position = -1;
        // Any of these lookups can return null when the layout lacks that id, which is why bind
        // skips null entries.
        dimmableViews = kotlin.collections.CollectionsKt.listOf(new View[]{itemView.findViewById(R.id.audio_image),
                itemView.findViewById(R.id.audio_title),
                itemView.findViewById(R.id.audio_artist),
                itemView.findViewById(R.id.audio_duration)});
    }

    @Override
    protected void bind(MusicTrack track) {

        actionIcon.setImageResource(tracks.contains(track) ? R.drawable.ic_add_24 : R.drawable.picker_ic_close_24);

        // Both branches set alpha explicitly, so a recycled row that was dimmed for one track is
        // restored for the next.
        if (tracks.contains(track)) {
            for (View view : dimmableViews) {
                if (view != null) {
                    view.setAlpha(0.4f);
                }
            }
        } else {
            for (View view : dimmableViews) {
                if (view != null) {
                    view.setAlpha(1.0f);
                }
            }
        }
    }

    @Override
    public void bind(MusicTrack item, int position) {
        super.bind(item, position);
        // Stored after super.bind, so getBoundPosition reports the most recent position, or -1
        // before any bind.
        this.position = position;
    }

    public final ImageView getActionIcon() {
        return this.actionIcon;
    }

    public final int getBoundPosition() {
        return this.position;
    }
}
