/*
 * Checks that setupBackButton gives a toolbar a navigation icon and that clicking the toolbar's
 * button runs the callback it was given. The fragment passed along with the toolbar is first
 * attached to a started activity.
 */
package com.vk.extensions;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;

import com.vk.core.fragments.BaseFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

/** A screen's toolbar gets a back arrow that runs the screen's back action. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarExtensionsTest {

    @Test
    public void theBackArrowRunsTheBackAction() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BaseFragment2 fragment = new BaseFragment2();
        // commitNow attaches the fragment at once, so it is already added when setupBackButton
        // receives it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "screen").commitNow();
        Toolbar toolbar = new Toolbar(activity);
        AtomicBoolean back = new AtomicBoolean();

        // The lambda returns null because the callback must return a value; the test only records
        // that it ran.
        ToolbarExtensions.setupBackButton(toolbar, fragment, v -> {
            back.set(true);
            return null;
        });

        assertNotNull(toolbar.getNavigationIcon());
        // The test reaches the navigation button by scanning the toolbar's children and clicking
        // each ImageButton among them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(back.get());
    }
}
