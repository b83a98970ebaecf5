package com.renrero.next;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.vk.core.fragments.BaseFragment2;
import com.vk.core.fragments.FragmentEntry;
import com.vk.core.fragments.FragmentHost;
import com.vk.core.fragments.FragmentNavigationController;
import com.vk.core.fragments.impl.helper.FragmentHelper;
import com.vk.core.util.Screen;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Base of the app's activities: the work an activity starts and binds here ends with it. It hosts
 * the fragment stack that navigation opens screens in.
 */
public class VKActivity extends AppCompatActivity implements FragmentHost {
    private final CompositeDisposable disposables = new CompositeDisposable();

    private FragmentNavigationController fragmentNavigator;

    private FragmentHelper<BaseFragment2> fragmentHelper;

    protected boolean isTablet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = Screen.isTablet(this);
    }

    public final void bindDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public FragmentNavigationController getFragmentNavigator() {
        if (fragmentNavigator == null) {
            fragmentNavigator = new FragmentNavigationController(new FragmentHelper<BaseFragment2>(this), getStackHeads(), null, R.id.fragment_wrapper);
        }
        return fragmentNavigator;
    }

    /** The first screens of the stacks kept side by side (the bottom navigation's tabs), or null for one stack. */
    protected List<FragmentEntry> getStackHeads() {
        return null;
    }

    /** The activity's own fragments, outside the navigation's stack. */
    public final FragmentHelper<BaseFragment2> getFragmentHelper() {
        if (fragmentHelper == null) {
            fragmentHelper = new FragmentHelper<BaseFragment2>(this);
        }
        return fragmentHelper;
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }
}
