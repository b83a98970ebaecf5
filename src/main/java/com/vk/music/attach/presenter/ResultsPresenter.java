package com.vk.music.attach.presenter;

import android.support.annotation.NonNull;

import com.renrero.next.audio.MusicTrack;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The picker's result: the tracks ticked, in the order they were ticked (at most 100, a playlist's limit).
 */
public final class ResultsPresenter {
    private final Set<MusicTrack> selected = new LinkedHashSet<>();

    @NonNull
    public Set<MusicTrack> getSelected() {
        return selected;
    }

    public void setSelected(@NonNull MusicTrack track, boolean checked) {
        if (checked) selected.add(track);
        else selected.remove(track);
    }

    /** Whether the track can be ticked or unticked. */
    public boolean canToggle(@NonNull MusicTrack track) {
        return selected.contains(track) || selected.size() < 100;
    }

    @NonNull
    public ArrayList<MusicTrack> toList() {
        return new ArrayList<>(selected);
    }
}
