/*
 * Runs a minimal host activity under Robolectric and drives its navigation delegate through two
 * fragment opens and two back presses. The host gives the delegate a root view whose id is the
 * fragment container id, so the fragments the delegate adds have a place to go. The test then
 * checks the top fragment and the stack size. After the first back press it checks that the
 * restored fragment kept its arguments and is shown again, and after the second that the activity
 * finishes with nothing left to pop.
 */
package com.vk.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.renrero.next.R;
import com.vk.core.fragments.BaseFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NavigationDelegateActivityTest {

    public static class HostActivity extends NavigationDelegateActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the activity's views are created with it.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(R.id.fragment_wrapper);
            getNavigationDelegate().attachRootView(root);
        }
    }

    public static class FirstFragment extends BaseFragment2 {
    }

    public static class SecondFragment extends BaseFragment2 {
    }

    @Test
    public void opensFragmentsOnTopAndBackReturnsToThePreviousOne() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();
        NavigationDelegate<?> delegate = activity.getNavigationDelegate();

        Bundle args = new Bundle();
        args.putInt("owner_id", 7);
        delegate.openFragment(FirstFragment.class, args);
        delegate.openFragment(SecondFragment.class, null);
        // Fragment transactions run on the main looper, so it is drained before the stack is read;
        // without this the top fragment may not have changed yet.
        ShadowLooper.idleMainLooper();

        assertTrue(delegate.getCurrentFragment() instanceof SecondFragment);
        assertEquals(2, activity.getFragmentNavigator().getStackSize());

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Back pops SecondFragment, so FirstFragment must return with the Bundle it was opened
        // with (owner_id 7) and be added, visible and attached again.
        BaseFragment2 current = delegate.getCurrentFragment();
        assertTrue(current instanceof FirstFragment);
        assertEquals(7, current.getArguments().getInt("owner_id"));
        assertTrue(current.isAdded() && !current.isHidden() && !current.isDetached());

        // With one fragment left, back finishes the activity instead of popping, and the navigator
        // then has nothing to pop.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(controller.get().getFragmentNavigator().popBackStack());
    }
}
