package com.vk.music.attach.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renrero.next.api.audio.AudioGetRequest;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.auth.AuthManager;

import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * The picker's own tracks (the user's music, audio.get), loaded once for the host's screens.
 */
public final class TrackPresenter {
    @Nullable
    private List<MusicTrack> tracks;
    @Nullable
    private Throwable error;
    @Nullable
    private Disposable request;

    /** Loads the tracks; the listener runs when they or an error came. */
    public void load(@NonNull Runnable onChanged) {
        if (request != null) return;
        error = null;
        request = new AudioGetRequest(AuthManager.getCurrent().getUid()).count(100).toUiObservable().subscribe(list -> {
            request = null;
            tracks = list;
            onChanged.run();
        }, e -> {
            request = null;
            error = e;
            onChanged.run();
        });
    }

    @Nullable
    public List<MusicTrack> getTracks() {
        return tracks;
    }

    @Nullable
    public Throwable getError() {
        return error;
    }

    public void release() {
        if (request != null) request.dispose();
    }
}
