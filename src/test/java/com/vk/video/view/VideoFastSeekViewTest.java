/*
 * Checks the fast-seek feedback's hide timer on the main looper: a tap shows the view, and each
 * later tap restarts the wait, so the view hides, and tells its callback once, only after a quiet
 * spell following the last tap.
 */
package com.vk.video.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoFastSeekViewTest {

    @Test
    public void aTapShowsTheSeekAndItHidesASecondAfterTheLastTap() {
        VideoFastSeekView view = new VideoFastSeekView(RuntimeEnvironment.getApplication());
        final int[] hidden = {0};
        view.setCallback(() -> hidden[0]++);

        view.showSeekFeedback(true, new PointF(10f, 10f));
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(view.isShowing());

        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.showSeekFeedback(true, new PointF(10f, 10f));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // At 1200 ms the first tap's wait would have run out, so the view still being visible
        // shows that the second tap at 600 ms restarted it.
        assertEquals(View.VISIBLE, view.getVisibility());

        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, view.getVisibility());
        assertFalse(view.isShowing());
        assertEquals(1, hidden[0]);
    }
}
