/*
 * Fades a plain view out and then in, with zero duration and zero delay, and idles the main looper
 * 500 ms after each fade so the animation finishes. Afterwards the faded-out view is GONE with its
 * alpha back at 1, and the faded-in view is VISIBLE at alpha 1.
 */
package com.vk.core.extensions;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


/**
 * A faded-out view ends hidden, ready to show at full opacity; a faded-in one ends shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewAnimationsKtTest {

    @Test
    public void aFadeOutHidesTheViewAndAFadeInShowsIt() {
        View view = new View(RuntimeEnvironment.getApplication());
        ViewAnimationsKt.fadeOut(view, 0L, 0L, null, 1 | 4);
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(1f, view.getAlpha(), 0f);
        ViewAnimationsKt.fadeIn(view, 0L, 0L, null, 1 | 4);
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(1f, view.getAlpha(), 0f);
    }
}
