package com.renrero.next.im.bridge.broadcasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.renrero.next.ImServerTest;
import com.renrero.next.MainActivity;
import com.renrero.next.data.Friends;
import com.renrero.next.data.Groups;
import com.renrero.next.im.bridge.contentprovider.ImSessionManager;
import com.vk.core.concurrent.ExecutorHolder;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Signing in and out tell the IM session's receiver, which restores the IM session and keeps the device's push
 * registration with the server.
 */
public class ImBroadcastReceiverTest extends ImServerTest {

    private MainActivity signInFromTheStart() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent signInScreen = shadowOf(activity).getNextStartedActivity();
        signIn(1);
        shadowOf(activity).receiveResult(signInScreen, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        ExecutorHolder.BackgroundExecutor.submit(() -> { }).get();
        // The sign-in also loads friends and communities: they finish here, not in the next test.
        for (int i = 0; i < 200 && (server.store().pushToken(1) == null || Friends.getUser(2) == null || Groups.getById(1) == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void signingInRegistersTheDevice() throws Exception {
        signInFromTheStart();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.store().pushToken(1));
        // The IM provider names the signed-in account, so the session is restored.
        assertTrue(ImSessionManager.isRestorePending());
    }

    @Test
    public void loggingOutUnregistersTheDevice() throws Exception {
        MainActivity activity = signInFromTheStart();
        activity.logout();
        shadowOf(Looper.getMainLooper()).idle();
        ExecutorHolder.BackgroundExecutor.submit(() -> { }).get();
        assertNull(server.store().pushToken(1));
        assertFalse(ImSessionManager.isRestorePending());
    }
}
