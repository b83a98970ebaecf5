/*
 * Checks a broadcast view's tap handling in a real activity. Each test sets a BroadcastView as the
 * activity's content and runs the main looper so the view gets its size. It then taps the centre
 * twice and moves the looper clock on 300 ms. Last, it checks that the top holder's alpha has
 * fallen to zero. The first test also gives the view a presenter that records back and finish
 * calls. The second sends its taps through the window's decor view, so the touch must be routed
 * down to the broadcast view.
 */
package com.renrero.next.live.views.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.renrero.next.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A tap on the broadcast's empty screen hides its controls. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastViewTest {

    /**
     * Sends a down event, then an up event 50 ms later in event time, at the same point and
     * straight to the given view. The coordinates are in that view's own frame, so a caller aiming
     * through a parent must add the child's offset.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aTapOnTheEmptyScreenHidesTheControlsAndClosesNothing() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BroadcastView view = new BroadcastView(activity);
        List<String> calls = new ArrayList<>();
        view.setPresenter(new BroadcastContract.BroadcastPresenter2() {
            @Override public void retryBroadcast() { }
            @Override public void cancelBroadcast() { }
            @Override public boolean handleBackPress() { calls.add("back"); return false; }
            @Override public boolean shouldConfirmClose() { return true; }
            @Override public void finish() { calls.add("finish"); }
        });
        activity.setContentView(view);
        // Running the main looper lets the layout pass happen, so getWidth and getHeight are
        // non-zero when the taps aim at the centre.
        shadowOf(Looper.getMainLooper()).idle();

        tap(view, view.getWidth() / 2f, view.getHeight() / 2f); // the first tap after creation is skipped
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        // Moving the looper clock on 300 ms lets delayed work posted by the tap, such as a fade,
        // finish before alpha is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // An empty list means neither handleBackPress nor finish was called, even though this
        // presenter asks for the close to be confirmed.
        assertEquals("[]", calls.toString());
        assertEquals(0f, view.findViewById(R.id.broadcast_top_holder).getAlpha(), 0.001f);
    }

    @Test
    public void aTapFromTheWindowOnTheEmptyScreenReachesTheBroadcastAndHidesTheControls() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BroadcastView view = new BroadcastView(activity);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();

        int[] at = new int[2];
        // The view's screen position is added to its centre because the decor view's coordinates
        // start at the window's origin, not at the broadcast view's.
        view.getLocationOnScreen(at);
        View window = activity.getWindow().getDecorView();
        tap(window, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f); // the first tap after creation is skipped
        tap(window, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0f, view.findViewById(R.id.broadcast_top_holder).getAlpha(), 0.001f);
    }
}
