/*
 * Opens VideosFragment for owner 2 and checks its title and what tapping a video does. The first
 * test passes a title in the arguments and expects the toolbar to show it once the one video has
 * loaded. The second waits until the video's title is laid out and climbs from that text to the
 * row the RecyclerView holds. It sends that row a real down and up touch, so the list's own click
 * handling runs. The player shown must be a VideoFullscreenDialog, which is dismissed at the end.
 */
package com.renrero.next.fragments.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.renrero.next.ApiServerTest;
import com.renrero.next.dialog.VideoFullscreenDialog;
import com.renrero.next.media.MediaPlayback;
import com.vk.navigation.NavigationBuilder;
import com.vk.video.dialog.InlineVideoDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The profile's videos section opens the owner's videos under the title it passes; a tapped video plays in the video dialog. */
public class VideosFragmentTest extends ApiServerTest {

    @Test
    public void listsTheOwnersVideosUnderTheGivenTitle() {
        signIn(1);
        Bundle args = new Bundle();
        args.putInt("uid", 2);
        args.putCharSequence("title", "Boris's videos");
        VideosFragment videos = (VideosFragment) new NavigationBuilder(VideosFragment.class, args).createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, videos).commitNow();

        waitUntil(() -> videos.getAdapter().getItemCount() > 0);
        assertEquals(1, videos.getAdapter().getItemCount());
        // The toolbar shows the title passed in the arguments.
        assertEquals("Boris's videos", videos.getToolbar().getTitle().toString());
    }

    @Test
    public void aTappedVideoOpensThePlayer() {
        signIn(1);
        MediaPlayback.setActive(false, false); // as the app starts: no video dialog open (an earlier test class's may be left)
        Bundle args = new Bundle();
        args.putInt("uid", 2);
        VideosFragment videos = (VideosFragment) new NavigationBuilder(VideosFragment.class, args).createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, videos).commitNow();
        View screen = videos.getView();
        waitUntil(() -> findText(layOut(screen), "Sunset timelapse") != null);

        // The found text sits inside the row, so the loop climbs parents until the one whose
        // parent is the RecyclerView, which is the row the list knows.
        View row = findText(screen, "Sunset timelapse");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        RecyclerView list = (RecyclerView) row.getParent();
        // Touches land 10 pixels into the row; getLeft and getTop are offsets within the list, the
        // coordinate space the list's dispatchTouchEvent expects.
        float x = row.getLeft() + 10, y = row.getTop() + 10;
        // A down at time 0 and an up at 50 ms on the same point form a tap, well short of a long
        // press and without movement that would start a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // The tap's handling may post work, so the looper is idled before the latest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog player = ShadowDialog.getLatestDialog();
        // String.valueOf puts the actual dialog, or null, in the failure message; the dialog is
        // then closed at once with dismissNow.
        assertTrue(String.valueOf(player), player instanceof VideoFullscreenDialog && player.isShowing());
        ((InlineVideoDialog) player).dismissNow();
    }
}
