package com.vk.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {

    @Test
    public void theAppGoesToTheBackgroundOnlyWhenNoActivityResumesWithinASecond() {
        List<String> events = new ArrayList<>();
        ActivityTracker.addListener(new ActivityTracker.LifecycleListener() {
            @Override
            public void onForeground(Activity activity) {
                events.add("foreground");
            }

            @Override
            public void onBackground() {
                events.add("background");
            }

            @Override
            public void onAllDestroyed() {
                events.add("destroyed");
            }
        });

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(ActivityTracker.isForeground());

        // Switching screens: a pause followed by a resume within the delay stays in the foreground.
        first.pause();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(ActivityTracker.isForeground());

        second.pause();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(ActivityTracker.isForeground());

        first.stop().destroy();
        second.stop().destroy();
        assertEquals(List.of("foreground", "background", "destroyed"), events);
    }
}
