package com.renrero.next.mods;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrero.next.R;
import com.vk.core.fragments.BaseFragment2;
import com.vk.navigation.NavigationBuilder;
import com.renrero.next.ui.navigation.NavigationBackHandler;
import com.vk.navigation.NavigationDelegateActivity;

import java.util.ArrayList;

/**
 * The mod settings: the application is handed over through unnamed.SOVABridge at start, and each
 * switch is a boolean of the default preferences named after it.
 */
public class SOVA {
    public static final ArrayList<Activity> activities = new ArrayList<>();

    /**
     * The chat screen last resumed.
     */
    public static Fragment chatFragmentInstance;

    private static Application instance;

    public static void setInstance(Application app) {
        instance = app;
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    /**
     * The themed activities take the mod's base theme before their views are made.
     */
    public static void onActivityCreated(Activity activity) {
        activity.setTheme(getBaseThemeRes());
    }

    /**
     * The drawer's navigation: the side-menu delegate.
     */
    public static NavigationBackHandler<NavigationDelegateActivity> createDrawer(NavigationDelegateActivity activity) {
        return new NavigationBackHandler<>(activity, true);
    }

    public static int getBaseThemeRes() {
        return DarkMod.isEnabled() ? R.style.AppTheme_Dark : R.style.AppTheme;
    }

    /**
     * An article's web view keeps the given client; under the dark mod it gets the dark background.
     */
    public static void patchArticleWebView(WebView view, WebViewClient client) {
        view.setWebViewClient(client);
        if (DarkMod.isEnabled()) {
            view.setBackgroundColor(DarkMod.darkBackgroundColor);
        }
    }

    /**
     * The screen the main activity opens first: the news feed of the app's navigation config.
     */
    public static Class<? extends BaseFragment2> getOnCreateFragment() {
        return NavigationBuilder.Companion.getDelegate().getNewsfeedFragmentClass();
    }

    public static boolean disableAnimations() {
        return prefs().getBoolean("disableAnimations", false);
    }

    /**
     * With the animations switched off, a fragment transaction shows its change at once.
     */
    public static void addAnims(FragmentTransaction transaction) {
        if (transaction != null && disableAnimations()) {
            transaction.setCustomAnimations(0, 0, 0, 0);
        }
    }

    public static boolean enableDrawer() {
        return prefs().getBoolean("enableDrawer", false);
    }

    public static boolean disableStorySwipe() {
        return prefs().getBoolean("disableStorySwipe", false);
    }

    public static boolean useCertPinning() {
        return prefs().getBoolean("useCertPinning", true);
    }

    /**
     * "Do not read" for stories: the stories seen are not reported.
     */
    public static boolean dnrStories() {
        return prefs().getBoolean("dnrStories", false);
    }

    public static boolean isFlatMsgsEnabled() {
        return prefs().getBoolean("flatMsgs", false);
    }
}
