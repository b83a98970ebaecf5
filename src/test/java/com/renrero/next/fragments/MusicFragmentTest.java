package com.renrero.next.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.MainActivity;
import com.renrero.next.R;
import com.renrero.next.audio.AudioFacade;
import com.renrero.next.audio.player.LoopMode;
import com.vk.music.model.TrackActionsModelTest;
import com.vk.navigation.DefaultNavigationDelegateTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The music screen: its first tab is the user's own music, tracks and playlists loaded from the server. */
public class MusicFragmentTest extends ApiServerTest {

    @Test
    public void showsMyMusicTab() throws Exception {
        signIn(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MusicFragment()).commitNow();
        // Waits for the list's track rows: a title elsewhere on the screen may show before them
        TrackActionsModelTest.await(() -> titles(activity).length() > 0);
        assertEquals("Evening;Morning;", titles(activity));
        assertEquals(2, ((android.support.design.widget.TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
    }

    /** Menu → Music: with the last track playing, the first one's "Play next" makes it the next one played. */
    @Test
    public void playNextPlaysTheTrackAfterThePlayingOne() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(180_000, 0));
        AudioFacade.getPlayer().setLoopMode(LoopMode.NONE); // the player outlives the tests
        signIn(1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DefaultNavigationDelegateTest.tap(activity, "Menu");
        findText(activity.getNavigationDelegate().getCurrentFragment().getView(), "Music").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View music = activity.getNavigationDelegate().getCurrentFragment().getView();
        // The list's rows: a track the player kept from an earlier test shows its title in the small player too
        waitUntil(() -> layOut(music).findViewById(R.id.list) != null && findText(music.findViewById(R.id.list), "Morning") != null);
        RecyclerView list = music.findViewById(R.id.list);
        list.findContainingItemView(findText(list, "Morning")).performClick();
        list.findContainingItemView(findText(list, "Evening")).findViewById(R.id.audio_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View menu = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("com.vk.music.fragment.menu.b")).getDialog().getWindow().getDecorView();
        findText(layOut(menu), "Play next").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertEquals("Evening", AudioFacade.getCurrentTrack().title);
    }

    /** The titles of the tracks that the list shows, each followed by ';'. */
    private static String titles(AppCompatActivity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        if (list == null) return "";
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.audio_title);
            if (title != null) titles.append(title.getText()).append(';');
        }
        return titles.toString();
    }
}
