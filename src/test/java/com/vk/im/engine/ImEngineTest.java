/*
 * Checks an IM engine from start to logout. It starts with no credentials. After a config with
 * credentials it runs commands for user 5, and its first event is a SyncEvent. Once the app starts
 * the long poll, it stays active after a command finishes and the engine goes idle. After a null
 * config the credentials are no longer valid, and fireCommand throws IllegalStateException.
 */
package com.vk.im.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vk.im.engine.commands.CallableImEngineCmd;
import com.vk.im.engine.events.EngineEvent;
import com.vk.im.engine.events.SyncEvent;
import com.vk.im.engine.models.credentials.UserCredentials;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * The engine starts an environment for a config with credentials, runs commands there, keeps
 * the long poll state, and refuses commands once logged out.
 */
@RunWith(RobolectricTestRunner.class)
public class ImEngineTest {

    /**
     * Builds a config for the given credentials; null credentials give a config with none, used
     * both to start and to log out.
     */
    private static EngineConfig config(UserCredentials credentials) {
        return new EngineConfig.Builder()
                .setContext(RuntimeEnvironment.getApplication())
                .setDatabaseName("vkim.sqlite")
                .setThreadPoolSize(2)
                .setCredentials(credentials)
                .build();
    }

    @Test
    public void runsCommandsForTheSignedInUserAndStopsOnLogout() throws Exception {
        // The engine begins with no credentials; commands run only after changeConfig supplies
        // some.
        final ImEngine engine = new ImEngine(config(null));
        final List<EngineEvent> events = new ArrayList<>();
        // Subscribed before the config change so the first event, expected to be a SyncEvent, is
        // caught.
        final Disposable sub = engine.observeEvents().subscribe(events::add);

        engine.changeConfig(config(new UserCredentials(5, "token", "device")));
        assertEquals("pong", engine.executeBlocking(null, new CallableImEngineCmd<>(() -> "pong", "ping")));
        assertTrue(engine.isCredentialsValid());
        assertEquals(5, engine.getOwnMember().getId());
        assertTrue(events.get(0) instanceof SyncEvent);

        engine.startLongPollLazily(StartCause.LOGIN);
        // The long poll starts asynchronously: up to 100 checks 20 ms apart, about two seconds,
        // before the assertion gives up.
        for (int i = 0; i < 100 && !engine.isLongPollActive(); i++) {
            Thread.sleep(20);
        }
        assertTrue(engine.isLongPollActive());
        // Runs one command, then waits 100 ms so the engine has gone idle before checking the long
        // poll is still active.
        engine.executeBlocking(null, new CallableImEngineCmd<>(() -> null, "sync"));
        Thread.sleep(100);
        assertTrue("the long poll the app starts stays when the engine is idle", engine.isLongPollActive());

        engine.changeConfig(null);
        assertFalse(engine.isCredentialsValid());
        try {
            engine.fireCommand(new CallableImEngineCmd<>(() -> null, "late"));
            fail("a stopped engine takes no commands");
        } catch (IllegalStateException expected) {
        }
        // Disposes the subscription so the list stops growing once the test is over.
        sub.dispose();
    }
}
