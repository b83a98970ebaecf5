/*
 * Builds a music page: a toolbar header with the data source's title, a subtitle and an optional
 * icon, and a MusicPageView laid out below the toolbar. The constructor picks one of two layouts
 * by whether the model has an icon. It wires the back and search buttons and the owner-profile
 * taps, binds the model once, and adds the page view. The subtitle uses the community string for
 * negative owner ids and the general music string otherwise. Only when the source supports updates
 * does it register itself as listener, so that onModelUpdated can rebind the title and icon.
 */
package com.vk.music.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vk.core.util.ContextUtils;
import com.vk.core.widget.LifecycleHandler;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.imageloader.view.VKImageView;
import com.vk.music.dto.Playlist;
import com.vk.music.model.MusicDataSource;
import com.vk.music.playlist.AddToPlaylistAction;
import com.vk.music.search.MusicSearchFragment;
import com.vk.profile.ui.ProfileActivities;
import com.renrero.next.R;
import com.renrero.next.audio.MusicTrack;

import java.util.List;

@SuppressLint("ViewConstructor")
public final class MusicHeaderView extends FrameLayout implements View.OnClickListener, MusicDataSource.MusicDataListener {

    /**
     * Null when the layout without an icon was inflated, because findViewById returns null for an
     * id the inflated layout does not contain.
     */
    @Nullable
    VKImageView iconView;
    TextView titleView;

    final MusicDataSource model;
    final Activity activity;
    final LifecycleHandler lifecycle;

    MusicPageView playlistView;

    public MusicHeaderView(Context context, @NonNull MusicDataSource model) {
        super(context);
        activity = ContextUtils.findActivity(context);
        this.model = model;
        // The handler is tied to the host activity and is handed to the AddToPlaylistAction built
        // below.
        lifecycle = LifecycleHandler.install(activity);

        // The icon layout is chosen only when the model reports an icon, which is why iconView may
        // be null later.
        inflate(context, model.hasIcon() ? R.layout.music_user_music2_icon : R.layout.music_user_music2, this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(model.getTitle());

        iconView = (VKImageView) findViewById(android.R.id.icon);

        ((TextView) findViewById(R.id.subtitle)).setText(model.getOwnerId() < 0 ? getResources().getString(R.string.music_title_community) : getResources().getString(R.string.music));

        // A tap on the header text or the icon opens the owner's profile. An owner id of 0 makes
        // the tap do nothing.
        OnClickListener clickListener = view -> {
            if (model.getOwnerId() != 0) {
                new ProfileActivities.ProfileBuilder(model.getOwnerId()).open(view.getContext());
            }
        };

        ViewGroup titleContainer = (ViewGroup) findViewById(R.id.ll_header);
        titleContainer.setOnClickListener(clickListener);

        if (iconView != null) {
            iconView.setOnClickListener(clickListener);
        }

        bindModel(model);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // FrameLayout stacks its children at the top left, so this margin, equal to the toolbar's
        // minimum height, keeps the page view from drawing under the toolbar.
        lp.topMargin = findViewById(R.id.toolbar).getMinimumHeight();

        playlistView = new MusicPageView(context, model);
        playlistView.setAddToPlaylistAction(new AddToPlaylistAction(lifecycle, playlistView, 15));
        addView(playlistView, lp);

        // Sources without update support are bound only once in this constructor and never call
        // back.
        if (model.supportsUpdates()) {
            model.attachView(this);
        }
    }

    /**
     * A null title keeps the text already shown. The icon is loaded only when the model has one,
     * the URL is non-empty and the icon view exists.
     */
    private void bindModel(@NonNull MusicDataSource model) {
        String title = model.getTitle();
        if (title != null) {
            titleView.setText(title);
        }

        if (model.hasIcon()){
            String icon = model.getIconUrl();
            if (!TextUtils.isEmpty(icon) && iconView != null) {
                iconView.load(icon);
            }
        }
    }

    @Override
    public final void onModelUpdated(@NonNull MusicDataSource source) {
        // Reuses the constructor's binding so that later title or icon changes reach the header.
        bindModel(source);
    }

    @Override
    public final void onModelError(@NonNull MusicDataSource source, @NonNull VKApiExecutionException ex) {

    }

    public final void onPlaylistUpdated(@NonNull Playlist playlist) {

    }

    @Override
    public final void onTracksLoaded(@NonNull MusicDataSource source, @NonNull List<MusicTrack> tracks) {

    }

    public final void onPlaylistLoaded(@NonNull Playlist playlist) {

    }

    public final void onLoadError(@NonNull VKApiExecutionException ex) {

    }

    public final void onPlaylistRemoved(@NonNull Playlist playlist) {

    }

    @Override
    public final void onClick(View v) {
        // The back button goes back; the search button opens the music search.
        if (v.getId() == R.id.back_btn) {
            // Delegates to the activity, so the result is whatever the activity does on back.
            activity.onBackPressed();
        } else if (v.getId() == R.id.search_btn) {
            new MusicSearchFragment.SearchFragmentBuilder().show(activity);
        }
    }
}
