package com.renrero.next;

import android.support.v7.app.AppCompatActivity;

import com.vk.core.fragments.BaseFragment2;
import com.vk.core.fragments.FragmentHost;
import com.vk.core.fragments.FragmentNavigationController;
import com.vk.core.fragments.impl.helper.FragmentHelper;

/**
 * The base of the app's activities: it hosts the fragment stack that navigation opens screens in.
 */
public class VKActivity extends AppCompatActivity implements FragmentHost {

    private FragmentNavigationController fragmentNavigator;

    @Override
    public FragmentNavigationController getFragmentNavigator() {
        if (fragmentNavigator == null) {
            fragmentNavigator = new FragmentNavigationController(new FragmentHelper<BaseFragment2>(this), null, null, R.id.fragment_wrapper);
        }
        return fragmentNavigator;
    }
}
