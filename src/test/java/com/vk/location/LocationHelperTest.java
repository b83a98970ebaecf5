/*
 * Seeds the shadow LocationManager with a network fix and checks what
 * LocationHelper.getLastKnownLocationRx emits under two location modes: the no-location value
 * while location is off, and the seeded fix while it is on. Each check subscribes afresh and waits
 * for the first value.
 */
package com.vk.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    @Test
    public void givesTheLastKnownLocationOrNoLocationWhileLocationIsOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Only the network provider is given a last known location.
        Location known = new Location(LocationManager.NETWORK_PROVIDER);
        known.setLatitude(59.93);
        known.setLongitude(30.31);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, known);

        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        // assertSame: while location is off, the emitted value is the very object that
        // getNoLocation returns.
        assertSame(LocationHelper.getNoLocation(), lastKnown(context));

        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        assertEquals(30.31, lastKnown(context).getLongitude(), 1e-9);
    }

    /**
     * Polls for up to five seconds, sleeping and then running queued main-looper tasks; if no
     * value arrives, values().get(0) throws IndexOutOfBoundsException.
     */
    private static Location lastKnown(Context context) throws Exception {
        TestObserver<Location> observer = LocationHelper.getLastKnownLocationRx(context).test();
        long end = System.currentTimeMillis() + 5000;
        while (observer.valueCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return observer.values().get(0);
    }
}
