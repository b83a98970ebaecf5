/*
 * Checks that creating the call engine throws a VoipException when its native library is
 * unavailable, and that which subclass it throws depends on whether HasNeon reports NEON support.
 */
package ru.pelraro.voip2;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoipImpl2Test {

    @Test
    public void withoutTheNativeLibraryTheEngineIsNotCreated() {
        try {
            VoipImpl2.create(RuntimeEnvironment.getApplication(), null, "key", "", "/tmp");
            // Reached only if create returns normally.
            fail("created without the native library");
        } catch (VoipException e) {
            // A processor without NEON is told apart from a library that is missing.
            assertTrue(e.toString(), VoipImpl2.HasNeon() ? e instanceof VoipException2.LoadLibrary : e instanceof VoipException2.NoNeonInstructionSet);
        }
    }
}
