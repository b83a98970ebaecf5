/*
 * Binds a Playlist to a row. createViewSequence looks up five views once, in a fixed order, and
 * tints the explicit icon. bind reads them back in the same order: thumbnail, title, explicit
 * badge, info snippet, and year and genre snippet.
 */
package com.vk.music.view.adapter;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vk.core.util.ContextUtils;
import com.vk.core.util.ResourceHelper;
import com.vk.music.dto.Playlist;
import com.vk.music.utils.MusicUtils;
import com.vk.music.view.ThumbsImageView;
import com.renrero.next.R;

/**
 * Binds Playlist items.
 */
@Deprecated
public final class PlaylistBinder implements ItemViewHolder.ViewBinder<Playlist> {

    private final ResourceHelper stringResolver;

    public PlaylistBinder(@NonNull ResourceHelper stringResolver) {
        this.stringResolver = stringResolver;
    }

    /**
     * Null or empty text hides the view. Visibility is set back to VISIBLE otherwise because a
     * reused row may have been hidden by an earlier item.
     */
    private static void setTextOrHide(TextView textView, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    @Override
    @NonNull
    public ViewSequence createViewSequence(@NonNull View itemView) {
        ImageView explicit = (ImageView) itemView.findViewById(R.id.playlist_explicit);
        // Tinting happens once here, when the holder is created, not on each bind.
        explicit.setImageDrawable(ContextUtils.getTintedDrawable(explicit.getContext(), R.drawable.ic_explicit_16, R.color.caption_gray));
        return new ViewSequence()
                .add(itemView.findViewById(R.id.playlist_image))
                .add(itemView.findViewById(R.id.playlist_title))
                .add(explicit)
                .add(itemView.findViewById(R.id.playlist_snippet1))
                .add(itemView.findViewById(R.id.playlist_snippet2));
    }

    @Override
    public void bind(@NonNull ViewSequence views, @NonNull Playlist playlist, int position) {
        // A single thumb takes priority; the thumbs collection is used only when thumb is null.
        ThumbsImageView imageView = views.next();
        if (playlist.thumb != null) {
            imageView.setThumb(playlist.thumb);
        } else {
            imageView.setThumbs(playlist.thumbs);
        }

        TextView title = views.next();
        title.setText(playlist.title);

        // The badge is shown only when the playlist is marked explicit.
        views.<View>next().setVisibility(playlist.isExplicit ? View.VISIBLE : View.GONE);

        TextView snippet1 = views.next();
        setTextOrHide(snippet1, MusicUtils.INSTANCE.formatPlaylistInfo(playlist, stringResolver));

        TextView snippet2 = views.next();
        // Non-album playlists pass an empty string, so the second snippet is hidden. Albums show
        // their year and genres.
        setTextOrHide(
                snippet2,
                playlist.type != Playlist.TYPE_ALBUM ? "" : MusicUtils.formatYearAndGenres(
                        stringResolver,
                        playlist.year,
                        playlist.genres
                )
        );
    }
}
