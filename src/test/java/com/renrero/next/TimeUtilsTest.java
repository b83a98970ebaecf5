/*
 * Feeds TimeUtils times counted back from its own server clock and checks the English strings for
 * each range.
 */
package com.renrero.next;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Times in lists read "just now", then seconds, minutes and hours ago, then a day and a date.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    @Test
    public void recentTimesReadAsTimeAgoAndOlderOnesAsADay() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Offsets are taken from TimeUtils's own clock, so the results follow it rather than the
        // device clock. 150 s is 2.5 minutes, which shows as 2, and 2 h 1 min shows as "two hours
        // ago", spelled out.
        int now = TimeUtils.getServerTimeSeconds();
        assertEquals("just now", TimeUtils.formatTimeAgoDetailed(now - 5, res));
        assertEquals("30 seconds ago", TimeUtils.formatTimeAgoDetailed(now - 30, res));
        assertEquals("2 minutes ago", TimeUtils.formatTimeAgoDetailed(now - 150, res));
        assertEquals("two hours ago", TimeUtils.formatTimeAgoDetailed(now - 2 * 3600 - 60, res));
        // The short form of the same 150 s reads "2m".
        assertEquals("2m", TimeUtils.formatTimeAgo(now - 150, res));
        // Exactly 24 h back reads "yesterday" with the flags false and true.
        assertEquals("yesterday", TimeUtils.formatShortDate(now - 24 * 3600, false, true));
    }
}
