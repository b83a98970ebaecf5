/*
 * Defines what a sections screen exposes: its loaded sections, loading state, models, player
 * helper and title, plus commands to show a track or section, refresh, toggle the loading
 * indicator and release. Listeners registered through addListener receive attach, detach, error,
 * refresh and section-loaded callbacks.
 */
package com.vk.music.sections;

import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.music.dto.Section;
import com.vk.music.model.MusicPlayerModel;
import com.vk.music.model.Observable;
import com.vk.music.model.PlayerModel;
import com.vk.music.playlist.menu.PlaylistAction;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.audio.player.MediaPlayerHelperI;

import java.util.ArrayList;

public interface SectionsView2 extends Observable {

    boolean isLoading();

    ArrayList<Section> getSections();

    PlayerModel getTrackList();

    MusicPlayerModel getSectionModel();

    PlaylistAction getPlaylistController();

    MediaPlayerHelperI.PlayerCallback getPlayerHelper();

    String getTitle();

    void addListener(SectionsViewListener listener);

    void removeListener(SectionsViewListener listener);

    void showTrack(Section newSection, MusicTrack track, boolean smoothScroll);

    void showSection(Section newSection, Object payload);

    void refresh();

    void hideLoading();

    void showLoading();

    void release();

    /**
     * Attach, detach and error callbacks pass the view itself, so one listener can observe several
     * sections views.
     */
    public interface SectionsViewListener {

        void onDetached(SectionsView2 sectionsView);

        void onAttached(SectionsView2 sectionsView);

        void onError(SectionsView2 sectionsView, VKApiExecutionException exception);

        void onRefresh();

        void onSectionLoaded(Section newSection, Object payload);

    }
}
