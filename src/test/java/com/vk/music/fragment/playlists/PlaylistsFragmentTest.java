package com.vk.music.fragment.playlists;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.vk.music.dto.Playlist;
import com.vk.music.model.TrackActionsModelTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** "Add to playlist" opens the user's playlists to pick one: the list loads and the tapped one comes back. */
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
}
