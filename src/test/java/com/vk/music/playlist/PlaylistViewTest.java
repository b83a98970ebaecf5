/*
 * Adds the playlist fragment for PlaylistLink(1, 1) to a bare AppCompatActivity and waits until
 * the first track row exists, then checks the toolbar and header texts. The list is laid out, and
 * its children's titles are joined in on-screen order. That makes the final check cover both which
 * tracks are shown and their order.
 */
package com.vk.music.playlist;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.vk.music.dto.PlaylistLink;
import com.vk.music.fragment.PlaylistFragment;
import com.vk.music.model.TrackActionsModelTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A playlist opened as the profile and the feed open it: its header and its tracks, loaded from the server. */
public class PlaylistViewTest extends ApiServerTest {

    @Test
    public void showsThePlaylistAndItsTracks() throws Exception {
        signIn(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new PlaylistFragment.PlaylistFragmentBuilder(new PlaylistLink(1, 1), null).createFragment()).commitNow();
        TrackActionsModelTest.await(() -> activity.findViewById(R.id.audio_title) != null);

        assertEquals("Playlist", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Favourites", ((TextView) activity.findViewById(R.id.playlist_title)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.audio_title);
            // Children without an audio_title view are skipped, and each title found is followed
            // by ';'.
            if (title != null) titles.append(title.getText()).append(';');
        }
        assertEquals("Morning;Evening;", titles.toString());
    }
}
