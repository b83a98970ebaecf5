/*
 * Checks that a new time picker starts 24 hours after the server's time, give or take 300 seconds,
 * and that reset returns to that start after another time has been set.
 */
package com.vk.poll.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.vk.core.network.ServerTimeDiff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A new poll's deadline starts a day after the server's time, and reset goes back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class PollTimePickerViewTest {

    @Test
    public void theDeadlineStartsADayAheadAndResetsToIt() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PollTimePickerView picker = new PollTimePickerView(activity);
        final long initial = picker.getUnixTime();
        // Server time is in milliseconds, so dividing by 1000 gives seconds; the 300-second delta
        // absorbs the time that passes between the two readings.
        assertEquals(ServerTimeDiff.INSTANCE.getServerTime() / 1000 + 24 * 3600, initial, 300);

        picker.setUnitTime(initial + 3600);
        assertEquals(initial + 3600, picker.getUnixTime());
        picker.reset();
        // Reset has to restore exactly the first value read, not a fresh reading taken one day
        // after the server's time.
        assertEquals(initial, picker.getUnixTime());
    }
}
