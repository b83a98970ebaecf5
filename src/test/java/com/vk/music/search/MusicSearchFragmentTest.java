package com.vk.music.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.audio.AudioFacade;
import com.renrero.next.audio.player.PlayerState;
import com.vk.music.model.TrackActionsModelTest;
import com.vk.music.sections.types.SectionViewHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The music search, opened with a query as the app's links open it: the server's catalogue answers with a section of
 * the tracks found; a touch on one plays the section from it, its menu is the track menu.
 */
public class MusicSearchFragmentTest extends ApiServerTest {

    @Test
    public void findsTracksPlaysOneAndOpensItsMenu() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(180_000, 0));
        AudioFacade.getPlayer().stop();
        signIn(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MusicSearchFragment.SearchFragmentBuilder().withQuery("quiet").createFragment()).commitNow();
        RecyclerView sections = activity.findViewById(R.id.music_artist_section).findViewById(R.id.list);
        TrackActionsModelTest.await(() -> sections.getAdapter() != null && sections.getAdapter().getItemCount() > 0);
        sections.measure(0, 0);
        sections.layout(0, 0, 480, 2000);
        SectionViewHolder found = (SectionViewHolder) sections.findViewHolderForAdapterPosition(0);
        RecyclerView tracks = found.itemView.findViewById(R.id.recycle);
        tracks.measure(0, 0);
        tracks.layout(0, 0, 480, 600);
        assertEquals(2, tracks.getAdapter().getItemCount());

        RecyclerView.ViewHolder second = tracks.findViewHolderForAdapterPosition(1);
        second.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerState.PLAYING, AudioFacade.getPlayerState());
        assertEquals("Evening", AudioFacade.getCurrentTrack().title);

        View menu = second.itemView.findViewById(R.id.audio_menu);
        menu.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("com.vk.music.fragment.menu.b"));
    }
}
