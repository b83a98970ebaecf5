/*
 * Drives the add-playlist screen end to end under Robolectric. The builder's intent names the
 * activity class, which is then built and set up. The test lays out the list, types a title and
 * clicks save. It waits for the activity to finish and then reads the playlists back through a
 * blocking request, so the server's answer, not the screen, shows the save happened.
 */
package com.vk.music.fragment.addplaylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.api.audio.AudioPageRequests;
import com.vk.music.dto.Playlist;
import com.vk.music.model.TrackActionsModelTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The playlists screen's "add playlist" opens the editor: a named playlist is saved on the server and the editor closes. */
public class AddPlaylistFragmentTest extends ApiServerTest {

    @Test
    public void savesANewPlaylist() throws Exception {
        signIn(1);
        Intent intent = new AddPlaylistFragmentBuilder().createIntent(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(0, 0);
        // RecyclerView creates no rows until it is measured and laid out; a 4000 px height leaves
        // room for every row, so the rows' views exist before they are looked up.
        list.layout(0, 0, 480, 4000);
        ((EditText) activity.findViewById(R.id.playlist_title)).setText("Road");
        activity.findViewById(R.id.save_btn).performClick();
        TrackActionsModelTest.await(activity::isFinishing);

        assertTrue(activity.isFinishing());
        StringBuilder titles = new StringBuilder();
        for (Playlist p : new AudioPageRequests.Builder(1).withPlaylists(true).build().executeBlocking().playlists) titles.append(p.title).append(';');
        // Favourites was there already, and Road follows it; each title is followed by ';'.
        assertEquals("Favourites;Road;", titles.toString());
    }
}
