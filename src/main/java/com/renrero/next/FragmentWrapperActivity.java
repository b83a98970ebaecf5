/*
 * Hosts a single fragment described by the launching intent. onCreate applies window options from
 * the "args" bundle (fullscreen, orientation, animation, theme) and sets a wrapper frame layout as
 * content. It opens the intent's FragmentEntry only on a fresh start. Activity results are
 * forwarded to NavigationSurface listeners kept by add/removeActivityResultListener. When
 * SOVA.disableAnimations() and the withoutAnimation arg are both true, the transitions on creation
 * and finish are suppressed.
 */
package com.renrero.next;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vk.core.fragments.FragmentEntry;
import com.vk.core.view.FitSystemWindowsFragmentWrapperFrameLayout;
import com.vk.music.headset.HeadsetManager;
import com.vk.navigation.NavigationBuilder;
import com.vk.navigation.NavigationDelegateActivity;
import com.vk.navigation.NavigationHost;
import com.vk.navigation.NavigationSurface;
import com.vk.navigation.fragments.ImmersiveFragment;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.mods.DrawerMod;
import com.renrero.next.mods.SOVA;

import java.util.ArrayList;
import java.util.List;

public class FragmentWrapperActivity extends NavigationDelegateActivity implements NavigationHost {
    /**
     * Created on first add; delivery follows insertion order, a listener added twice is called
     * twice, and remove drops one occurrence.
     */
    private List<NavigationSurface> listeners;

    /**
     * Без анимации
     */
    private boolean withoutAnimation = false;

    @Override
    protected final void onNavigationStateChanged(boolean entering) {
        // Tells HeadsetManager about entering or leaving together with the hosted fragment class;
        // nothing happens without an entry.
        FragmentEntry entry = NavigationBuilder.getFragmentEntry(getIntent().getExtras());
        if (entry != null) {
            HeadsetManager.updateVisibility(entering, getClass(), entry.getFragmentClass());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is created on first addActivityResultListener, so it may still be null here.
        if (listeners != null) {
            for (NavigationSurface l : listeners) {
                l.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base theme is set before super.onCreate so that it applies to the window setup.
        setTheme(SOVA.getBaseThemeRes());
        // Lets Parcelable extras of app classes be unmarshalled from the intent bundle.
        getIntent().setExtrasClassLoader(getClassLoader());
        Bundle fragmentArg = getIntent().getBundleExtra("args");

        if (fragmentArg != null) {
            if (fragmentArg.getBoolean("fullscreen", false)) {
                // Window features must be requested before any content is set, which is why this
                // runs ahead of super.onCreate.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            if (fragmentArg.containsKey("orientation")) {
                // 0 requests user landscape and 1 user portrait; any other value leaves
                // orientation unchanged.
                switch (fragmentArg.getInt("orientation")) {
                    case 0:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                        break;
                    case 1:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                        break;
                }
            }

            // Kept in a field so finish() can suppress the exit transition as well.
            withoutAnimation = fragmentArg.getBoolean("withoutAnimation", false);
            if(SOVA.disableAnimations() && withoutAnimation){
                overridePendingTransition(0, 0);
            }
        }

        super.onCreate(savedInstanceState);

        // A theme from args replaces the base theme after super.onCreate.
        if (fragmentArg != null && fragmentArg.containsKey("theme")) {
            setTheme(fragmentArg.getInt("theme"));
        }
        View wrapper = DrawerMod.modifyFSWFWFLIfDrawer(new FitSystemWindowsFragmentWrapperFrameLayout(this));
        wrapper.setId(R.id.fragment_wrapper);
        // If either of the two lowest flag bits is set, the wrapper becomes the activity's content
        // directly. Otherwise useContentDelegate() chooses between the activity and the navigation
        // delegate. Example: flags 2 gives 2 & 3 = 2, so the direct path is taken.
        if ((AuthManager.getCurrent().getFlags() & 3) > 0) {
            setContentView(wrapper);
        } else {
            if (!AuthManager.getCurrent().useContentDelegate()) {
                setContentView(wrapper);
            } else
                getNavigationDelegate().setContentView(wrapper);
        }

        FragmentEntry entry = NavigationBuilder.getFragmentEntry(getIntent().getExtras());
        // Skipped on recreation so a restored state does not get a second copy of the fragment.
        if (entry != null && savedInstanceState == null) {
            // Immersive fragments lay out behind the system bars unless the drawer is enabled.
            if (ImmersiveFragment.class.isAssignableFrom(entry.getFragmentClass()) && !SOVA.enableDrawer())
                wrapper.setFitsSystemWindows(false);
            getNavigationDelegate().openFragment(entry.getFragmentClass(), entry.getArguments());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up item behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void addActivityResultListener(NavigationSurface listener) {
        if (listeners == null) listeners = new ArrayList<>();
        listeners.add(listener);
    }

    @Override
    public final void removeActivityResultListener(NavigationSurface listener) {
        if (listeners != null) listeners.remove(listener);
    }

    @Override
    protected final boolean isRootScreen() {
        // This host is never treated as a root screen.
        return false;
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        // Resolves the resource to text and uses the CharSequence overload.
        setTitle(getString(titleId));
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so that the exit transition is suppressed, matching what
        // onCreate did.
        if(SOVA.disableAnimations() && withoutAnimation){
            overridePendingTransition(0, 0);
        }
    }
}
