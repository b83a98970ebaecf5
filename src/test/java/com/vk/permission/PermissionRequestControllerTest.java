/*
 * A PermissionRequestController for the camera is checked twice. The first checkAndRun, without
 * the permission, asks the system with request code 7 and does not run the action. After the
 * grant, the second call runs the action once.
 */
package com.vk.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.FrameLayout;

import com.renrero.next.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestControllerTest {

    @Test
    public void asksTheSystemUntilThePermissionIsGrantedThenRuns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] camera = {Manifest.permission.CAMERA};
        // Counting runs rather than setting a flag shows the action ran exactly once, and not at
        // all before the grant.
        int[] runs = {0};
        PermissionRequestController controller = PermissionRequestController.Companion.create(activity, null,
                new FrameLayout(activity), R.string.permissions_title, 1, 7, camera, camera, () -> {
                    runs[0]++;
                    return Unit.INSTANCE;
                }, false);

        controller.checkAndRun();
        assertEquals(0, runs[0]);
        assertArrayEquals(camera, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Granting through the application's shadow is what the controller's second check sees.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller.checkAndRun();
        assertEquals(1, runs[0]);
    }
}
