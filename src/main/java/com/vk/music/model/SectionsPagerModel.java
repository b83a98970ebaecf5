package com.vk.music.model;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.renrero.next.utils.PlayerStateHelper;

/**
 * The pages of a paged music screen, one model each. Their states are saved and restored together, and the
 * screen's lifecycle hooks reach each of them.
 */
public abstract class SectionsPagerModel implements Observable {
    private final Observable[] sections;

    protected SectionsPagerModel(@NonNull Observable... sections) {
        this.sections = sections;
    }

    @NonNull
    public final Observable getSection(int index) {
        return sections[index];
    }

    @Override
    public void clear() {
        for (Observable section : sections) {
            section.clear();
        }
    }

    @Override
    public void release() {
        for (Observable section : sections) {
            section.release();
        }
    }

    @NonNull
    @Override
    public Bundle saveState() {
        Bundle state = new Bundle();
        PlayerStateHelper.saveStates(state, sections);
        return state;
    }

    @Override
    public void restoreState(@NonNull Bundle state) {
        PlayerStateHelper.restoreStates(state, sections);
    }

    @Override
    public void pause() {
        PlayerStateHelper.pauseAll(sections);
    }

    @Override
    public void stop() {
        PlayerStateHelper.stopAll(sections);
    }
}
