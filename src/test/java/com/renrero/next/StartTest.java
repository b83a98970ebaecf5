/*
 * Checks the state that App sets up when Robolectric starts it: the application itself, the shared
 * context holder and CrashHandler as the default uncaught-exception handler. It also checks that
 * DarkMod enabled before AuthActivity is built gives that screen a theme whose isLightTheme
 * resolves to false.
 */
package com.renrero.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;

import com.vk.core.util.AppContextHolder;
import com.renrero.next.mods.DarkMod;
import com.renrero.next.utils.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void appSetsUpWhatTheStartReads() {
        // Robolectric creates the manifest's application class before each test, so these
        // assertions read what App's start-up left behind.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertSame(RuntimeEnvironment.getApplication(), AppContextHolder.context);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    }

    @Test
    public void modSettingsReachTheSignInScreen() {
        // Set before the activity is built, so its theme is picked with the mod on.
        DarkMod.setEnabled(true);
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        TypedValue light = new TypedValue();
        activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, light, true);
        // A false boolean attribute resolves to data 0, meaning a dark theme.
        assertEquals(0, light.data);
    }
}
