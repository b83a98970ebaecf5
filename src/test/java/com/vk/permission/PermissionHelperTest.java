/*
 * The test calls PermissionHelper for the location permissions while none are granted. It reads
 * the permission request that the helper's fragment sent as an activity for result, then answers
 * it with a grant through PermissionFragment.find. That grant must run the callback.
 */
package com.vk.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.renrero.next.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import kotlin.Unit;

/**
 * A missing permission is asked for through the activity's permission fragment, whose answer runs the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    @Test
    public void aMissingPermissionIsAskedForAndItsGrantRunsTheCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda record the call, since captured locals must be
        // effectively final.
        boolean[] granted = {false};
        // False is expected because the permission is not yet held and must first be asked for.
        assertFalse(PermissionHelper.INSTANCE.requestPermissionsWithCallbacks(activity,
                PermissionHelper.getLocationPermissions(), R.string.permissions_location, 0,
                () -> {
                    granted[0] = true;
                    return Unit.INSTANCE;
                }, null));
        // Running the main looper's queue lets the fragment's pending request go out before it is
        // looked for.
        shadowOf(Looper.getMainLooper()).idle();
        // A fragment's request goes to the system as the permission screen's intent.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] asked = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked);

        PermissionFragment.find(activity).onRequestPermissionsResult(request.requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(granted[0]);
    }
}
