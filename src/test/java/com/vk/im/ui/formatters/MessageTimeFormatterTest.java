/*
 * Checks how MessageTimeFormatter labels a timestamp relative to now: a time of today shows only
 * hour and minute, one of yesterday gets "yesterday at" before it, and one in an earlier year
 * shows day, month name and year with no time.
 */
package com.vk.im.ui.formatters;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MessageTimeFormatterTest {

    /**
     * Builds a new formatter on each call with the Robolectric application and returns what
     * formatTo appended to an empty buffer.
     */
    private static String format(long millis) {
        StringBuffer buffer = new StringBuffer();
        new MessageTimeFormatter(RuntimeEnvironment.getApplication()).formatTo(millis, buffer);
        return buffer.toString();
    }

    @Test
    public void namesTheDayOfTheMessage() {
        Calendar now = Calendar.getInstance();
        Calendar time = (Calendar) now.clone();
        time.set(Calendar.HOUR_OF_DAY, 9);
        time.set(Calendar.MINUTE, 5);
        assertEquals("09:05", format(time.getTimeInMillis()));

        time.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals("yesterday at 09:05", format(time.getTimeInMillis()));

        // Going back a further year and then setting March 2 keeps the date in the previous year,
        // so it can never fall on today or yesterday.
        time.add(Calendar.YEAR, -1);
        time.set(Calendar.MONTH, Calendar.MARCH);
        time.set(Calendar.DAY_OF_MONTH, 2);
        assertEquals("2 March " + time.get(Calendar.YEAR), format(time.getTimeInMillis()));
    }
}
