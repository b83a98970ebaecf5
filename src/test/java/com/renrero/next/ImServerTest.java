package com.renrero.next;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renrero.next.im.ImEngineHolder;
import com.vk.auth.AuthConfig;
import com.vk.im.engine.ImEngine;

import org.junit.After;

/**
 * Base of the tests whose jobs run the app's im engine against the server's stand-in: the engine outlives the
 * test's app, so its stored dialogs and messages and its config go after each test.
 */
public abstract class ImServerTest extends ApiServerTest {

    @After
    public void stopEngine() throws Exception {
        ImEngineHolder.getEngine().clearCache().get();
        ImEngineHolder.getEngine().changeConfig(null);
    }

    /** The app's engine, signed in as user 1. */
    protected static ImEngine startEngine() {
        final AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
        return ImEngineHolder.getEngine();
    }
}
