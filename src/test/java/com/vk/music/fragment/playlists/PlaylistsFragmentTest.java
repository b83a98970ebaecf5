package com.vk.music.fragment.playlists;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.sun.net.httpserver.HttpServer;
import com.vk.music.dto.Playlist;
import com.vk.music.model.TrackActionsModelTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * "Add to playlist" opens the user's playlists to pick one: the list loads and the tapped one comes back; an answer
 * that is no API answer shows the error.
 */
public class PlaylistsFragmentTest extends ApiServerTest {

    @Test
    public void picksOneOfTheUsersPlaylists() throws Exception {
        signIn(1);
        Intent intent = new PlaylistsFragmentBuilder().setPickMode(true).createIntent(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        TrackActionsModelTest.await(() -> activity.findViewById(R.id.playlist_title) != null);

        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        TextView title = activity.findViewById(R.id.playlist_title);
        assertEquals("Favourites", title.getText().toString());
        list.findContainingItemView(title).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Favourites", ((Playlist) shadowOf(activity).getResultIntent().getParcelableExtra("result")).title);
    }

    /**
     * Points the app at a server that answers every call with an HTML error page instead of the API's answer (a JDK
     * server with no handlers answers 404 with one), as a gateway in front of the API may; stop it when done.
     */
    public static HttpServer answerAnErrorPage() throws IOException {
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("apiHost", "127.0.0.1:" + gateway.getAddress().getPort()).commit();
        return gateway;
    }

    @Test
    public void anAnswerThatIsNoApiAnswerShowsTheError() throws Exception {
        signIn(1);
        HttpServer gateway = answerAnErrorPage();
        try {
            Intent intent = new PlaylistsFragmentBuilder().setPickMode(true).createIntent(RuntimeEnvironment.getApplication());
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            ViewAnimator content = activity.findViewById(R.id.content_animator);
            TrackActionsModelTest.await(() -> content.getCurrentView() == activity.findViewById(R.id.error));
            assertEquals(activity.getString(R.string.err_text), ((TextView) activity.findViewById(R.id.error_text)).getText().toString());
        } finally {
            gateway.stop(0);
        }
    }
}
