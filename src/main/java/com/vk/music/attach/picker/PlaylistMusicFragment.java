/*
 * Shows one playlist's tracks for ticking. The playlist comes from the arguments, a loader adapter
 * fills the list until the request answers, and then the track adapter replaces it. A failure
 * shows the host's error instead. Back, by key or toolbar button, swaps this screen for the
 * picker's first screen.
 */
package com.vk.music.attach.picker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.vk.music.attach.screen.MusicAttachFragment;
import com.vk.music.dto.Playlist;
import com.vk.music.ui.track.TrackAdapter;
import com.vk.music.view.adapter.ToggleItemAdapter;
import com.renrero.next.R;
import com.renrero.next.api.audio.GetPlaylistRequest;

import io.reactivex.disposables.Disposable;

/**
 * The picker's playlist: its tracks to tick ("PlaylistMusicController.arg.playlist"). Back returns to the picker's
 * first screen.
 */
public final class PlaylistMusicFragment extends ControllerFragment {
    @Nullable
    private Disposable request;

    @Override
    protected void onSetupViews(@Nullable Bundle savedInstanceState) {
        super.onSetupViews(savedInstanceState);
        // The arguments must carry the playlist under this key; its title becomes the toolbar
        // title.
        Playlist playlist = getArguments().getParcelable("PlaylistMusicController.arg.playlist");
        TrackAdapter trackAdapter = AdapterFactory.createTrackAdapter(getControllerHost());
        ToggleItemAdapter loaderAdapter = AdapterFactory.createLoaderAdapter(LayoutInflater.from(getContext()));
        getControllerHost().getBackButton().setImageResource(R.drawable.ic_back_24);
        getControllerHost().getSearchField().setVisibility(View.GONE);
        getControllerHost().getTitleView().setVisibility(View.VISIBLE);
        getControllerHost().getTitleView().setText(playlist.title);
        getControllerHost().setAdapter(loaderAdapter);
        // The subscription is kept in request so that it can be disposed. Results arrive on the UI
        // thread, so the adapter and host calls are made there.
        request = new GetPlaylistRequest.Builder(playlist, () -> null).build().toUiObservable().subscribe(result -> {
            trackAdapter.replaceAll(result.tracks);
            getControllerHost().setAdapter(trackAdapter);
            getControllerHost().showContent();
        }, e -> getControllerHost().showError());
    }

    @Override
    protected void onStartPresenter() {
        super.onStartPresenter();
        if (request != null) request.dispose();
    }

    @Override
    public boolean onBackPressed() {
        // Goes through the host's show(), which removes this screen, and returns true so the
        // activity does not close.
        getControllerHost().replaceFragment(MusicAttachFragment.class, new Bundle());
        return true;
    }

    @Override
    protected void onBackClick() {
        // The toolbar back button behaves the same as the back key.
        onBackPressed();
    }
}
