/*
 * Builds a two-section music pager: a playlist model for the signed-in user at index 0 and a
 * sections presenter at index 1. It also tracks which section is selected. The getters fetch each
 * section by position and cast it to the type callers use.
 */
package com.vk.music.model;

import android.support.annotation.NonNull;

import com.vk.music.sections.DefaultSectionsLoader;
import com.vk.music.sections.SectionsPresenter;
import com.vk.music.sections.SectionsView2;
import com.renrero.next.audio.player.PlayerRefer;
import com.renrero.next.auth.AuthManager;

public final class AudioSectionsModel extends SectionsPagerModel implements Observable {

    private int selectedSection;

    @NonNull
    public final MusicDataSource getMainSection() {
        return (MusicDataSource) getSection(0);
    }

    public final int getSelectedSection() {
        return selectedSection;
    }

    public final void setSelectedSection(int selectedSection) {
        this.selectedSection = selectedSection;
    }

    @NonNull
    public final SectionsView2 getRecommendedSection() {
        return (SectionsView2) getSection(1);
    }

    public AudioSectionsModel(boolean isBroadcast, boolean isPlaying) {
        super(new PlaylistMusicModel(AuthManager.getCurrent().getUid()), new SectionsPresenter(new DefaultSectionsLoader(), PlayerRefer.SECTIONS, false, isPlaying ? 0 : 7));
        // A broadcast opens on section 1; otherwise selectedSection keeps its default of 0.
        if (isBroadcast)
        {
            selectedSection = 1;
        }
    }
}
