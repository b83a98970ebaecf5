/*
 * Exercises SectionsPresenter against the test server with a listener that logs each callback as a
 * word in heard; every step waits for the log to grow by one before checking the newest word. The
 * first test loads with the third constructor flag set to true and checks the catalogue's section
 * titles, then that release leads to a refresh callback. The second loads with the flag false,
 * starts an error-page gateway from PlaylistsFragmentTest so the next page fails, then stores the
 * test server's host under apiHost so the retried page succeeds.
 */
package com.vk.music.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.preference.PreferenceManager;

import com.renrero.next.ApiServerTest;
import com.renrero.next.audio.player.PlayerRefer;
import com.sun.net.httpserver.HttpServer;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.music.dto.Section;
import com.vk.music.fragment.playlists.PlaylistsFragmentTest;
import com.vk.music.model.TrackActionsModelTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The music catalogue's sections: loaded from the server and told to the listeners; a presenter that reloads on
 * start tells them again when it is released; a further page that failed can be asked for again.
 */
public class SectionsPresenterTest extends ApiServerTest {
    private final List<String> heard = new ArrayList<>();

    /**
     * The words follow the callbacks as these tests use them: onAttached marks a finished load,
     * onDetached a further page, onRefresh a reload.
     */
    private final SectionsView2.SectionsViewListener listener = new SectionsView2.SectionsViewListener() {
        public void onDetached(SectionsView2 view) { heard.add("page"); }
        public void onAttached(SectionsView2 view) { heard.add("loaded"); }
        public void onError(SectionsView2 view, VKApiExecutionException e) { heard.add("error"); }
        public void onRefresh() { heard.add("refresh"); }
        public void onSectionLoaded(Section section, Object payload) { heard.add("section"); }
    };

    @Test
    public void loadsTheCatalogueAndTellsAReleaseToReload() throws Exception {
        signIn(1);
        SectionsPresenter presenter = new SectionsPresenter(new DefaultSectionsLoader(), PlayerRefer.SECTIONS, true, 10);
        presenter.addListener(listener);
        presenter.refresh();
        TrackActionsModelTest.await(() -> heard.size() == 1);
        assertEquals("loaded", heard.get(0));
        List<String> titles = new ArrayList<>();
        for (Section section : presenter.getSections()) titles.add(section.title);
        // Titles are compared in the order the presenter holds them, so the server's section order
        // matters.
        assertEquals("[My music, Playlists, Recommendations]", titles.toString());
        assertFalse(presenter.isLoading());

        // With the third constructor flag true, releasing the presenter is answered by a refresh
        // callback.
        presenter.release();
        TrackActionsModelTest.await(() -> heard.size() == 2);
        assertEquals("refresh", heard.get(1));
    }

    @Test
    public void aFurtherPageThatFailsOnAnAnswerThatIsNoApiAnswerCanBeAskedForAgain() throws Exception {
        signIn(1);
        SectionsPresenter presenter = new SectionsPresenter(new DefaultSectionsLoader(), PlayerRefer.SECTIONS, false, 10);
        presenter.addListener(listener);
        presenter.refresh();
        TrackActionsModelTest.await(() -> heard.size() == 1);

        HttpServer gateway = PlaylistsFragmentTest.answerAnErrorPage();
        // hideLoading is the call that asks for the next page here; while the gateway answers, the
        // outcome is the error callback.
        presenter.hideLoading();
        TrackActionsModelTest.await(() -> heard.size() == 2);
        // stop(0) shuts the gateway down without waiting, once the error has already arrived.
        gateway.stop(0);
        assertEquals("error", heard.get(1));

        // commit writes the preference synchronously, so the retry below already sees the test
        // server's host.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("apiHost", server.host()).commit();
        presenter.hideLoading();
        TrackActionsModelTest.await(() -> heard.size() == 3);
        // The retried page arrives as onDetached, so an earlier failed page does not block asking
        // for it again.
        assertEquals("page", heard.get(2));
    }
}
