package com.renrero.next.sync.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.renrero.next.ApiServerTest;
import com.renrero.next.im.ImEngineHolder;
import com.renrero.next.im.ImSyncFacade;
import com.vk.auth.AuthConfig;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.StartCause;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * After sign-in the app hands the account to the engine it made at start; ImSyncFacade then asks
 * VkImSyncService to run the long poll against the server, which keeps it running, a push starts it
 * when it is not running, and logout stops it.
 */
public class VkImSyncServiceTest extends ApiServerTest {

    /** The engine outlives the test's app: stopped, it holds nothing of this app. */
    @After
    public void stopEngine() {
        ImEngineHolder.getEngine().changeConfig(null);
    }

    private static Intent nextServiceIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void theLoginStartsTheLongPollThroughTheServiceAndLogoutStopsIt() throws Exception {
        final AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
        final ImEngine engine = ImEngineHolder.getEngine();
        assertTrue(engine.isInitialized());

        ImSyncFacade.onLogin();
        final Intent login = nextServiceIntent();
        assertEquals("ACTION_START", login.getAction());
        assertEquals(StartCause.LOGIN, login.getSerializableExtra("CAUSE_EXTRA"));

        ImSyncFacade.onPush();
        assertEquals("ACTION_START_ONCE", nextServiceIntent().getAction());
        final ServiceController<VkImSyncService> service = Robolectric.buildService(VkImSyncService.class, login).create().startCommand(0, 1);
        for (int i = 0; i < 500 && !engine.isLongPollActive(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        assertTrue("the long poll the login starts keeps running when idle", engine.isLongPollActive());
        ImSyncFacade.onPush();
        assertNull("a push while the long poll runs leaves it be", nextServiceIntent());

        ImSyncFacade.onLogout();
        assertEquals(VkImSyncService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        for (int i = 0; i < 500 && engine.isLongPollActive(); i++) {
            Thread.sleep(20);
        }
        assertFalse(engine.isLongPollActive());
    }
}
