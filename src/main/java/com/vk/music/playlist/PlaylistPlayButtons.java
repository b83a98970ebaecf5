/*
 * Inflates the playlist play-buttons layout into one view whose "play all" and "shuffle" controls
 * share the click listener passed in, with both icons tinted header blue. Callback2's call
 * receives the parent as an Object and returns the new view, while ClickAction's perform does
 * nothing.
 */
package com.vk.music.playlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vk.core.util.ContextUtils;
import com.vk.extensions.ViewExtKt;
import com.renrero.next.R;
import com.renrero.next.functions.Callback2;
import com.renrero.next.functions.ClickAction;

public final class PlaylistPlayButtons implements Callback2, ClickAction {

    private final LayoutInflater inflater;
    private final View.OnClickListener clickListener;

    public PlaylistPlayButtons(LayoutInflater inflater, View.OnClickListener clickListener) {
        this.inflater = inflater;
        this.clickListener = clickListener;
    }

    @Override
    public Object call(Object viewType) {
        // The argument must be a ViewGroup or the cast throws; passing false leaves the new view
        // unattached, with the parent used only for layout params.
        final View view = inflater.inflate(R.layout.music_playlist_play_buttons, (ViewGroup) viewType, false);

        final View playAll = ViewExtKt.findViewNoClick(view, R.id.play_all);
        // The same listener gets clicks from both play_all and shuffle, so it can tell them apart
        // only by the clicked view.
        playAll.setOnClickListener(clickListener);
        ImageView playAllIcon = (ImageView) ViewExtKt.findViewNoClick(view, R.id.play_all_icon);
        playAllIcon.setImageDrawable(ContextUtils.getTintedDrawable(view.getContext(), R.drawable.ic_play_24, R.color.header_blue));

        final View shuffle = ViewExtKt.findViewNoClick(view, R.id.shuffle);
        shuffle.setOnClickListener(clickListener);
        ImageView shuffleIcon = (ImageView) ViewExtKt.findViewNoClick(view, R.id.shuffle_icon);
        shuffleIcon.setImageDrawable(ContextUtils.getTintedDrawable(view.getContext(), R.drawable.ic_shuffle_24, R.color.header_blue));

        return view;
    }

    @Override
    public void perform() {
    }
}
