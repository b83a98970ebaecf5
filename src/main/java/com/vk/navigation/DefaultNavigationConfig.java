/*
 * Supplies the app's concrete activity and fragment classes to the navigation layer through
 * NavigationConfig, and answers whether a user is signed in by asking the current AuthManager.
 */
package com.vk.navigation;

import com.vk.newsfeed.NewsfeedFragment;
import com.renrero.next.FragmentWrapperActivity;
import com.renrero.next.MainActivity;
import com.renrero.next.auth.AuthManager;

public final class DefaultNavigationConfig implements NavigationConfig {

    /**
     * This is the single shared instance; the private constructor keeps other code from creating
     * more.
     */
    public static final DefaultNavigationConfig INSTANCE = new DefaultNavigationConfig();

    private DefaultNavigationConfig() {
    }

    @Override
    public Class<MainActivity> getMainActivityClass() {
        return MainActivity.class;
    }

    @Override
    public Class<FragmentWrapperActivity> getWrapperActivityClass() {
        return FragmentWrapperActivity.class;
    }

    @Override
    public boolean isAuthorized() {
        // The current AuthManager is queried on each call; nothing is cached here.
        return AuthManager.getCurrent().isAuthorized();
    }

    @Override
    public Class<NewsfeedFragment> getNewsfeedFragmentClass() {
        return NewsfeedFragment.class;
    }
}
