/*
 * Signs in as user 1 and gives the IM engine the account's token and secret. It then starts
 * PushSubscriber.syncAsync and waits until the test server has a push token for user 1. That token
 * must equal the one FirebaseInstanceId reports.
 */
package com.vk.pushes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.renrero.next.ImServerTest;
import com.renrero.next.im.ImEngineHolder;
import com.vk.auth.AuthConfig;
import com.vk.core.concurrent.ExecutorHolder;

import org.junit.Test;

/**
 * A signed-in device registers its push token with the server through the engine's background task.
 */
public class PushSubscriberTest extends ImServerTest {

    @Test
    public void theDeviceRegistersItsPushToken() throws Exception {
        final AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        // Idles the main looper so work posted by the credential update runs before the sync
        // starts.
        shadowOf(Looper.getMainLooper()).idle();

        PushSubscriber.syncAsync(true);
        // Blocks on an empty task's future on the background executor. This alone does not prove
        // the sync reached the server, so the next line still polls for up to 10 seconds (200 × 50
        // ms).
        ExecutorHolder.BackgroundExecutor.submit(() -> { }).get();
        for (int i = 0; i < 200 && server.store().pushToken(1) == null; i++) Thread.sleep(50);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.store().pushToken(1));
    }
}
