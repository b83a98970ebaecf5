/*
 * Checks an IM environment through its life: it has valid credentials, initializes, runs a command
 * on its pool, and is idle afterwards. Midway it marks the storage's integrity invalid and shows
 * that clearing the storage makes it valid again. It ends with a shutdown and the SHUTDOWN state.
 * A second test shows that two configs built from the same values are equal, and that dropping the
 * credentials makes them unequal.
 */
package com.vk.im.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vk.im.engine.commands.CallableImEngineCmd;
import com.vk.im.engine.internal.storage.StorageManager;
import com.vk.im.engine.models.credentials.UserCredentials;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An environment runs the engine's commands on its pool and keeps the user's database, whose
 * integrity mark survives until the database is cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentTest {

    /**
     * Builds a new config on each call with a test database, a pool of two threads and user 1's
     * credentials; separate calls must still compare equal, which the second test relies on.
     */
    private static EngineConfig config() {
        return new EngineConfig.Builder()
                .setContext(RuntimeEnvironment.getApplication())
                .setDatabaseName("vkim-test.sqlite")
                .setThreadPoolSize(2)
                .setCredentials(new UserCredentials(1, "token", "device"))
                .build();
    }

    @Test
    public void runsCommandsAndKeepsIntegrityUntilCleared() throws Exception {
        final Environment env = new Environment(config(), new ImEngine(config()));
        assertTrue(env.hasValidCredentials());
        env.initialize();
        assertTrue(env.isInitialized());
        // get blocks until the callable has returned "done", so isIdle is checked only after the
        // work is over.
        assertEquals("done", env.submit(new CallableImEngineCmd<>(() -> "done", "test")).get());
        assertTrue(env.isIdle());

        final StorageManager storage = env.getStorage();
        assertFalse(storage.getIntegrity().isInvalid());
        storage.getIntegrity().invalidate();
        assertTrue(storage.getIntegrity().isInvalid());
        // Clearing after invalidating is what turns isInvalid back to false.
        storage.clear();
        assertFalse(storage.getIntegrity().isInvalid());
        env.shutdown();
        assertEquals(LifecycleState.SHUTDOWN, env.getLifecycleState());
    }

    @Test
    public void configsWithOtherCredentialsDiffer() {
        assertEquals(config(), new EngineConfig.Builder().setConfig(config()).build());
        // setConfig starts from the same values, as the line above shows by equality, and
        // setCredentials(null) then changes only the credentials, so the configs differ in that
        // alone.
        assertFalse(config().equals(new EngineConfig.Builder().setConfig(config()).setCredentials(null).build()));
    }
}
