/*
 * Opens a PresenterFragment subclass through a HostActivity's navigation delegate and records
 * every presenter call in a shared list. After the looper idles, the presenter must have seen
 * onViewCreated and then onResume, in that order. A back press must reach onBackPressed, and
 * because it returns true the same screen stays current and the activity does not finish.
 */
package com.vk.core.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.mvp.MvpContract;
import com.vk.navigation.NavigationDelegateActivityTest.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen opened by the navigation hands its lifecycle and the back press on to its presenter.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenterFragmentTest {

    /**
     * The list is static so a presenter built by Screen's no-argument constructor can write to it.
     * It is cleared at the start of the test because it outlives each run.
     */
    static final List<String> calls = new ArrayList<>();

    public static class Presenter implements MvpContract.BasePresenter {
        @Override
        public boolean onBackPressed() {
            calls.add("back");
            return true;
        }

        @Override
        public void onViewCreated() {
            calls.add("viewCreated");
        }

        @Override
        public void onResume() {
            calls.add("resume");
        }
    }

    public static class Screen extends PresenterFragment<Presenter> {
        /**
         * The navigation creates the screen from its class, so the presenter is attached in the
         * no-argument constructor.
         */
        public Screen() {
            setPresenter(new Presenter());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // An empty view is enough, since only the presenter's calls are checked.
            return new View(inflater.getContext());
        }
    }

    @Test
    public void thePresenterHearsTheLifecycleAndKeepsTheScreenOnBack() {
        calls.clear();
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.getNavigationDelegate().openFragment(Screen.class, null);
        ShadowLooper.idleMainLooper();
        BaseFragment2 screen = activity.getNavigationDelegate().getCurrentFragment();
        assertEquals(List.of("viewCreated", "resume"), calls);

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("back", calls.get(2));
        assertSame(screen, activity.getNavigationDelegate().getCurrentFragment());
        assertFalse(activity.isFinishing());
    }
}
