/*
 * Registers ServerTimeDiff with the application context before each test and unregisters it after.
 * The tests check three things. An update with a server time one minute behind is stored as a
 * 60000 ms difference in the default preferences and read back after re-registering. An
 * ACTION_TIME_CHANGED broadcast clears the synced state. parseTimeDiff turns duration text into
 * milliseconds.
 */
package com.vk.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.vk.core.preference.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ServerTimeDiffTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ServerTimeDiff.INSTANCE.register(context);
    }

    @After
    public void tearDown() {
        ServerTimeDiff.INSTANCE.unregister(context);
    }

    @Test
    public void serverTimeFollowsTheLastUpdateAndSurvivesARestart() {
        long server = System.currentTimeMillis() - 60_000L;
        ServerTimeDiff.INSTANCE.updateTimeDiff(server);

        assertTrue(ServerTimeDiff.isSynced());
        // The server time is 60 s behind the local clock. The 1000 ms tolerance covers the time
        // between reading the clock here and inside ServerTimeDiff.
        assertEquals(server, ServerTimeDiff.getServerTime(), 1_000L);
        assertEquals(60_000L, Preference.getDefaultPrefs().getLong("im_server_time_diff", 0), 1_000L);

        ServerTimeDiff.INSTANCE.unregister(context);
        ServerTimeDiff.INSTANCE.register(context);
        assertEquals(60_000L, ServerTimeDiff.INSTANCE.getTimeDiff(), 1_000L);
    }

    @Test
    public void aClockChangeMarksTheTimeUnsynced() {
        ServerTimeDiff.INSTANCE.updateTimeDiff(System.currentTimeMillis());

        context.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        ShadowLooper.idleMainLooper();

        assertFalse(ServerTimeDiff.isSynced());
    }

    @Test
    public void parsesDurations() {
        assertEquals(123_000L, ServerTimeDiff.INSTANCE.parseTimeDiff("2m3s"));
        assertEquals(3_723_000L, ServerTimeDiff.INSTANCE.parseTimeDiff("1h2m3s"));
        // 2m3s is 120000 + 3000 ms, and 1h2m3s is 3600000 + 120000 + 3000 ms. Text with no such
        // units gives 0.
        assertEquals(0L, ServerTimeDiff.INSTANCE.parseTimeDiff("soon"));
    }
}
