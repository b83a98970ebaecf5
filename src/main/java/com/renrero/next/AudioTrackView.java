package com.renrero.next;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrero.next.audio.MusicTrack;

/**
 * A track's row: its title over its artist. The row itself takes no long press (the track menu
 * is not built), so a long press is left to the list.
 */
public class AudioTrackView extends LinearLayout implements View.OnLongClickListener {
    private final TextView title;
    private final TextView artist;

    public AudioTrackView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.post_side_padding) / 2;
        setPadding(0, padding, 0, padding);
        title = new TextView(context);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextSize(15);
        artist = new TextView(context);
        artist.setSingleLine();
        artist.setEllipsize(TextUtils.TruncateAt.END);
        artist.setTextSize(13);
        addView(title);
        addView(artist);
    }

    public void setData(MusicTrack track) {
        title.setText(track.title);
        artist.setText(track.artist);
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }
}
