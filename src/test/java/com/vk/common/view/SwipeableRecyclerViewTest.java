/*
 * Feeds raw touch events to an empty SwipeableRecyclerView and reads its swipe flags. A 10 dp
 * downward move from 100 dp starts a vertical swipe, a later 30 dp sideways move also starts a
 * horizontal one, and ACTION_UP clears the vertical flag. A gesture that begins 10 dp from the top
 * starts neither swipe, despite moving 30 dp down and 30 dp sideways.
 */
package com.vk.common.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.vk.core.util.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A list at its ends reports a pull of over 5 dp as a vertical swipe, unless the touch began at the top edge. */
@RunWith(RobolectricTestRunner.class)
public class SwipeableRecyclerViewTest {

    /**
     * Builds one event at the current uptime, with the down time equal to the event time. It
     * dispatches the event and recycles it, so each call carries only its own action and position.
     */
    private static void touch(SwipeableRecyclerView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void pullOnAnEmptyListStartsASwipeButNotFromTheEdge() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeableRecyclerView list = new SwipeableRecyclerView(activity);
        float start = Screen.dpToPx(100f);

        touch(list, MotionEvent.ACTION_DOWN, 10f, start);
        touch(list, MotionEvent.ACTION_MOVE, 10f, start + Screen.dpToPx(10f));
        assertTrue(list.isVerticalSwipeStarted());
        assertFalse(list.isHorizontalSwipeStarted());
        touch(list, MotionEvent.ACTION_MOVE, 10f + Screen.dpToPx(30f), start + Screen.dpToPx(10f));
        assertTrue(list.isHorizontalSwipeStarted());

        touch(list, MotionEvent.ACTION_UP, 10f, start);
        assertFalse(list.isVerticalSwipeStarted());

        touch(list, MotionEvent.ACTION_DOWN, 10f, Screen.dpToPx(10f));
        touch(list, MotionEvent.ACTION_MOVE, 10f + Screen.dpToPx(30f), Screen.dpToPx(40f));
        assertFalse(list.isVerticalSwipeStarted());
        assertFalse(list.isHorizontalSwipeStarted());
    }
}
