/*
 * Starts the story camera through StoryCameraNavigator from a VKActivity, then runs
 * CreateStoryActivity with the intent the navigator started. The first test grants the
 * permissions, takes a picture, and steps back out through the editor and then the camera. The
 * second test denies every requested permission, checks that a rationale view replaces the camera,
 * and follows the rationale into the app's settings and back. The main looper is idled between
 * steps because camera setup and view changes are posted work.
 */
package com.vk.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.VKActivity;
import com.vk.cameraui.CameraUIView;
import com.vk.core.fragments.BaseFragment2;
import com.vk.navigation.StoryCameraNavigator;
import com.vk.permission.PermissionRationaleView;
import com.vk.stories.editor.PhotoStoryEditorView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

/**
 * The camera icon's navigation opens the story camera; the shutter takes a picture into the photo
 * editor, and back closes the editor before the camera. Denied access shows the rationale instead
 * of the camera.
 */
public class CreateStoryActivityTest extends ApiServerTest {

    @Test
    public void theCameraIconOpensTheStoryCameraWhoseShutterOpensTheEditor() throws Exception {
        signIn(1);
        // The three permissions are granted up front so the camera opens without going through the
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VKActivity host = Robolectric.buildActivity(VKActivity.class).setup().get();
        // openFragment is a no-op here. onPostResume starts the camera activity, and the shadow
        // records that start.
        new StoryCameraNavigator<VKActivity>(host, false) {
            @Override
            public void openFragment(Class<? extends BaseFragment2> fragmentClass, Bundle args) {
            }
        }.onPostResume();
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The navigator is expected to launch CreateStoryActivity rather than open a fragment.
        assertEquals(CreateStoryActivity.class.getName(), intent.getComponent().getClassName());

        // The activity is built from the recorded intent, so it receives the same extras the
        // navigator set.
        CreateStoryActivity activity = Robolectric.buildActivity(CreateStoryActivity.class, intent).setup().get();
        CameraUIView camera = (CameraUIView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Polls up to 50 times, 20 ms apart, until the camera view exists. The one-second idle
        // afterwards runs any delayed setup.
        for (int i = 0; i < 50 && camera.getCamera1View() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        camera.onShutterClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup editors = activity.findViewById(R.id.editor_container);
        // The shutter puts a photo editor as the first child of the editor container.
        assertTrue(editors.getChildAt(0) instanceof PhotoStoryEditorView);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first back press removes the editor and keeps the activity open. Only the second
        // back press finishes it.
        activity.onBackPressed();
        assertEquals(0, editors.getChildCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedAccessShowsTheRationaleInsteadOfTheCamera() {
        // Nothing is granted in this test, so the camera must ask for permissions.
        signIn(1);
        VKActivity host = Robolectric.buildActivity(VKActivity.class).setup().get();
        new StoryCameraNavigator<VKActivity>(host, false) {
            @Override
            public void openFragment(Class<? extends BaseFragment2> fragmentClass, Bundle args) {
            }
        }.onPostResume();
        CreateStoryActivity activity = Robolectric.buildActivity(CreateStoryActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The camera's request goes to the system as the permission screen's intent.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The permission screen's intent carries the requested names under this extra, and the
        // answer below reuses them in the same order.
        String[] asked = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // A new int array starts as zeros, and PERMISSION_GRANTED is 0, so the array must be
        // filled explicitly with PERMISSION_DENIED.
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Passing back the recorded request code lets the activity match this answer to its own
        // request.
        activity.onRequestPermissionsResult(request.requestCode, asked, denied);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        CameraUIView camera = (CameraUIView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // With every permission denied, no camera view is created.
        assertNull(camera.getCamera1View());
        ViewGroup container = activity.findViewById(R.id.camera_permission_container);
        assertTrue(container.getChildAt(0) instanceof PermissionRationaleView);

        // The rationale's button leads to the app's settings; coming back takes the rationale away.
        ((ViewGroup) container.getChildAt(0)).getChildAt(2).performClick();
        // The dialog's positive button confirms the move to the settings screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Settings is opened for a result, so its return reaches the activity.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // Even a canceled result removes the rationale from its container.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, container.getChildCount());
    }
}
