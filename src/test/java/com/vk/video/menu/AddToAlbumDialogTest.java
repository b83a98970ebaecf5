/*
 * Opens a chat video through the navigator, which shows a dialog listing the signed-in user's
 * albums as checkboxes. A box is ticked or unticked, Save is pressed, and the test polls the
 * server's album set for the video. In the first test, ticking "Travel", the first row, must leave
 * the set as just {1}. The second test first puts the video in album 2, expects "Recipes", the
 * second row, to start ticked, unticks it, and waits for an empty set. waitFor polls with a 10
 * second deadline, and find searches the dialog's view tree.
 */
package com.vk.video.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.renrero.next.ApiServerTest;
import com.renrero.next.api.video.VideoApi;
import com.renrero.next.im.bridge.VideoNavigator;
import com.vk.im.engine.models.attaches.AttachVideo;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A video opened from a chat offers the user's albums; the ticked ones hold it once saved, and the sheet closes. */
public class AddToAlbumDialogTest extends ApiServerTest {

    @Test
    public void theTickedAlbumHoldsTheVideoOnceSaved() throws Exception {
        signIn(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AttachVideo video = new AttachVideo();
        video.setOwnerId(2);
        video.setId(1);
        VideoNavigator.INSTANCE.openVideo(activity, video);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's views are searched from its decor view, so the list is found by type.
        RecyclerView albums = find(dialog.getWindow().getDecorView(), RecyclerView.class);
        // Albums load from the server, so this waits until both rows are in the adapter.
        waitFor(() -> albums.getAdapter().getItemCount() == 2);
        // Exact measure and layout make the list create the row views that getChildAt reads.
        albums.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        albums.layout(0, 0, 480, 800);
        CheckBox travel = (CheckBox) albums.getChildAt(0);
        assertEquals("Travel", travel.getText().toString());
        assertFalse(travel.isChecked());
        travel.performClick();

        Button save = find(dialog.getWindow().getDecorView(), Button.class, "Save");
        save.performClick();
        assertFalse(dialog.isShowing());
        // The sheet closes at once, but the change reaches the server later, so the result is
        // polled.
        waitFor(() -> VideoApi.getAlbumsByVideo(1, 2, 1).executeBlocking().equals(Collections.singleton(1)));
    }

    @Test
    public void anAlbumThatHoldsTheVideoStartsTickedAndLetsItGoWhenUnticked() throws Exception {
        signIn(1);
        // Puts the video in album 2 before opening, so the Recipes row should start ticked.
        VideoApi.changeAlbums(true, 1, Collections.singleton(2), 2, 1).executeBlocking();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AttachVideo video = new AttachVideo();
        video.setOwnerId(2);
        video.setId(1);
        VideoNavigator.INSTANCE.openVideo(activity, video);

        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView albums = find(dialog.getWindow().getDecorView(), RecyclerView.class);
        waitFor(() -> albums.getAdapter().getItemCount() == 2);
        albums.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        albums.layout(0, 0, 480, 800);
        CheckBox recipes = (CheckBox) albums.getChildAt(1);
        assertEquals("Recipes", recipes.getText().toString());
        assertTrue(recipes.isChecked());
        assertFalse(((CheckBox) albums.getChildAt(0)).isChecked());
        recipes.performClick();

        find(dialog.getWindow().getDecorView(), Button.class, "Save").performClick();
        waitFor(() -> VideoApi.getAlbumsByVideo(1, 2, 1).executeBlocking().isEmpty());
    }

    /**
     * Asks the condition repeatedly. While it is false, the call fails once 10 seconds have
     * passed, and otherwise idles the main looper and sleeps 20 ms. An exception from the
     * condition propagates.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, null);
    }

    /** The first view of the type (with the text, if one is given) in the tree. */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // A text may only be given with Button types, since the text match casts the view to
        // Button.
        if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString()))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        // The search is depth-first and checks a view before its children; null means nothing in
        // this subtree matched.
        return null;
    }
}
