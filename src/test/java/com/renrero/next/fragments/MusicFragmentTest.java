package com.renrero.next.fragments;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.vk.music.model.TrackActionsModelTest;

import org.junit.Test;
import org.robolectric.Robolectric;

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
