/*
 * Supplies a playlist footer: call inflates the footer TextView into the given parent and keeps a
 * reference to it, and perform fills it with a summary of the tracks from the source. call must
 * run before perform, because footerView is only assigned in call. Its two interfaces match the
 * view factory and the update listener that ToggleItemAdapter accepts.
 */
package com.vk.music.view.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.core.util.CollectionUtils;
import com.vk.core.util.ResourceHelper;
import com.vk.music.dto.Playlist;
import com.vk.music.utils.MusicUtils;
import com.renrero.next.R;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.functions.Callback2;
import com.renrero.next.functions.ClickAction;

import java.util.List;

public final class PlaylistFooter implements Callback2, ClickAction {

    /**
     * Either value may be null, for example before anything has loaded.
     */
    public interface FooterSource {
        @Nullable
        Playlist getPlaylist();
        @Nullable
        List<MusicTrack> getTracks();
    }

    private TextView footerView;
    private final FooterSource source;
    private final ResourceHelper stringResolver;
    private final LayoutInflater inflater;

    public PlaylistFooter(
            @NonNull FooterSource source,
            ResourceHelper stringResolver,
            LayoutInflater inflater
    ) {
        this.source = source;
        this.stringResolver = stringResolver;
        this.inflater = inflater;
    }

    @Override
    public Object call(Object o) {
        // The argument must be a ViewGroup. The view is inflated without attaching it, and the
        // latest one is kept for perform.
        ViewGroup group = (ViewGroup) o;
        this.footerView = (TextView) inflater.inflate(R.layout.music_playlist_footer, group, false);
        return footerView;
    }

    @Override
    public void perform() {
        List<MusicTrack> tracks = source.getTracks();
        Playlist playlist = source.getPlaylist();

        // With no tracks or no playlist, the text stays as it was.
        if (!CollectionUtils.isEmpty(tracks) && playlist != null) {
            footerView.setText(MusicUtils.INSTANCE.formatTracksInfo(stringResolver, tracks, playlist));
        }
    }
}
