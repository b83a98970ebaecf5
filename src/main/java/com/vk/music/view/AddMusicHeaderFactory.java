/*
 * Builds the "add music" row for the playlist editor's list. Given the parent ViewGroup, it
 * inflates a header TextView through the owning PlaylistEditView's inflater, sets its label and
 * icon, and gives it a click listener that receives this factory.
 */
package com.vk.music.view;

import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.core.util.DrawableUtils;
import com.renrero.next.R;
import com.renrero.next.functions.Callback2;

final class AddMusicHeaderFactory
implements Callback2
{
    PlaylistEditView playlistEditView;

    AddMusicHeaderFactory(PlaylistEditView view)
    {
        this.playlistEditView = view;
    }

    @Override
    public final Object call(Object parent)
    {
        ViewGroup viewGroup = (ViewGroup) parent;
        // Create a new view, which defines the UI of the list item
        TextView view = (TextView) playlistEditView.inflater.inflate(R.layout.music_header_shuffle, viewGroup, false);
        view.setText(R.string.music_button_add_music);
        DrawableUtils.setDrawable(view, R.drawable.ic_add_24, R.color.music_action_button_blue);
        view.setOnClickListener(new AddMusicClickListener(this));
        return view;
    }
}
