/*
 * Builds the picker's first screen inside the host's shared chrome: it restyles the host's back
 * and close buttons, title and search field, then fills the host's list from the TrackPresenter
 * the host keeps, which outlives this screen. When no tracks are held yet it shows a loader and
 * asks the presenter to load, and updateContent later picks the error, empty or track list view.
 * The search watcher is attached only while the screen is resumed, so typing while another screen
 * is on top does not open the search from here.
 */
package com.vk.music.attach.screen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import com.vk.music.attach.AttachMusicActivity;
import com.vk.music.attach.picker.AudioSearchFragment;
import com.vk.music.attach.picker.ControllerFragment;
import com.vk.music.attach.presenter.TrackPresenter;
import com.vk.music.ui.track.TrackAdapter;
import com.vk.music.view.adapter.ToggleItemAdapter;
import com.renrero.next.R;

/**
 * The picker's first screen: the user's own tracks to tick, and the search field, whose first typed letter opens
 * the track search. Close attaches the ticked tracks; back leaves without them.
 */
public final class MusicAttachFragment extends ControllerFragment {
    private TrackAdapter trackAdapter;
    private ToggleItemAdapter loaderAdapter;
    private ToggleItemAdapter emptyAdapter;

    /**
     * Kept in a field so that onPause removes the same instance onResume added.
     */
    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // isGraphic needs at least one printable, non-space character, so an empty field or
            // one holding only spaces stays on this screen.
            if (TextUtils.isGraphic(s)) openScreen(AudioSearchFragment.class);
        }
    };

    @Override
    protected void onSetupViews(@Nullable Bundle savedInstanceState) {
        super.onSetupViews(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        trackAdapter = new TrackAdapter(getControllerHost());
        loaderAdapter = new ToggleItemAdapter(inflater, R.layout.music_loader, 0);
        emptyAdapter = new ToggleItemAdapter(inflater, R.layout.appkit_empty, 0);
        getControllerHost().getBackButton().setImageResource(R.drawable.ic_back_24);
        getControllerHost().getCloseButton().setImageResource(R.drawable.ic_done_24);
        getControllerHost().getTitleView().setVisibility(View.VISIBLE);
        getControllerHost().getTitleView().setText(R.string.music);
        getControllerHost().getSearchField().setVisibility(View.VISIBLE);
        getControllerHost().getSearchField().setHint(R.string.music_hint_search);
        // The cleared, empty text is not graphic, so it never opens the search.
        getControllerHost().getSearchField().setText("");
        final TrackPresenter tracks = getControllerHost().getTrackPresenter();
        // Tracks stay null until a load succeeds, so after a failed first load this screen starts
        // a new one.
        if (tracks.getTracks() == null) {
            getControllerHost().setAdapter(loaderAdapter);
            // If a request is already running, load returns at once and this callback is not kept.
            tracks.load(this::updateContent);
        } else {
            updateContent();
        }
    }

    /**
     * Runs on the load's result; the error case wins over any tracks held from an earlier load.
     */
    private void updateContent() {
        // The tracks may come after the first letter typed has put the search screen in this one's place.
        if (!isAdded()) return;
        TrackPresenter tracks = getControllerHost().getTrackPresenter();
        getControllerHost().setProgressVisible(false);
        if (tracks.getError() != null) {
            getControllerHost().showError();
        } else if (tracks.getTracks() == null || tracks.getTracks().isEmpty()) {
            getControllerHost().setAdapter(emptyAdapter);
        } else {
            trackAdapter.replaceAll(tracks.getTracks());
            getControllerHost().setAdapter(trackAdapter);
            getControllerHost().showContent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getControllerHost().getSearchField().addTextChangedListener(searchWatcher);
    }

    @Override
    public void onPause() {
        super.onPause();
        getControllerHost().getSearchField().removeTextChangedListener(searchWatcher);
    }

    @Override
    protected void onBackClick() {
        getActivity().finish();
    }

    @Override
    protected void onCloseClick() {
        ((AttachMusicActivity) getActivity()).attachSelected();
    }

    @Override
    protected void onRefreshed() {
        // load clears the last error first; while a request is still running it does nothing.
        getControllerHost().getTrackPresenter().load(this::updateContent);
    }
}
