/*
 * Opens one navigation screen in its own activity, with the window shaped by values that the
 * nested Builder writes under the keys below and that onCreate reads back from the intent, each
 * missing one taking a default. onCreate sets the window's animations and soft input mode, sets a
 * FrameLayout as the content, sizes the window through updateLayout and then opens the screen's
 * fragment. Surfaces that register get every activity result.
 */
package com.renrero.next;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.vk.core.fragments.BaseFragment2;
import com.vk.core.fragments.FragmentEntry;
import com.vk.core.util.Screen;
import com.vk.navigation.NavigationBuilder;
import com.vk.navigation.NavigationDelegateActivity;
import com.vk.navigation.NavigationHost;
import com.vk.navigation.NavigationSurface;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts one screen opened through navigation. On a tablet its window is a dialog of the width,
 * margin, gravity, background and animations that its Builder put in the intent; on a phone it
 * fills the screen. Its screen gets the activity results it registers for.
 */
public class TabletDialogActivity extends NavigationDelegateActivity implements NavigationHost {
    /**
     * Builder writes and onCreate reads under these keys, so a key changed on one side makes the
     * other fall back to its default.
     */
    private static final String WIDTH = "dialog_width";
    private static final String HEIGHT = "dialog_height";
    private static final String MARGIN = "dialog_margin";
    private static final String GRAVITY = "dialog_gravity";
    private static final String BACKGROUND = "dialog_background";
    private static final String ANIMATIONS = "dialog_animations";
    private static final String SOFT_INPUT = "dialog_soft_input";

    /**
     * Read from the extras once in onCreate and applied only by updateLayout.
     */
    private int width;
    private int height;
    private int margin;
    private int gravity;
    private int background;
    private final List<NavigationSurface> resultListeners = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extras at all, an empty Bundle makes every value below take its default.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // Screen.dp(760) is the default width; updateLayout still narrows it to fit the screen.
        width = extras.getInt(WIDTH, Screen.dp(760));
        height = extras.getInt(HEIGHT, ViewGroup.LayoutParams.MATCH_PARENT);
        margin = extras.getInt(MARGIN, Screen.dp(32));
        gravity = extras.getInt(GRAVITY, Gravity.CENTER);
        background = extras.getInt(BACKGROUND, 0);
        Window window = getWindow();
        // A style of 0 means none was given, and the window keeps its own animations.
        if (extras.getInt(ANIMATIONS, 0) != 0) {
            window.setWindowAnimations(extras.getInt(ANIMATIONS));
        }
        // containsKey rather than a nonzero test, because 0 is itself a valid soft input mode and
        // is still applied when given.
        if (extras.containsKey(SOFT_INPUT)) {
            window.setSoftInputMode(extras.getInt(SOFT_INPUT));
        }

        FrameLayout wrapper = new FrameLayout(this);
        // The content gets the id R.id.fragment_wrapper, the same container id that VKActivity's
        // fragment navigator uses.
        wrapper.setId(R.id.fragment_wrapper);
        setContentView(wrapper);
        // Runs after setContentView, once the window has its content.
        updateLayout();

        FragmentEntry entry = NavigationBuilder.getFragmentEntry(extras);
        // After recreation the fragment comes back from the saved state.
        if (entry != null && savedInstanceState == null) {
            showFragment(entry.getFragmentClass(), entry.getArguments());
        }
    }

    @Override
    public final void addActivityResultListener(NavigationSurface surface) {
        resultListeners.add(surface);
    }

    @Override
    public final void removeActivityResultListener(NavigationSurface surface) {
        resultListeners.remove(surface);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Iterates over a copy, so a surface may remove itself from the list inside its callback
        // without breaking the loop.
        for (NavigationSurface surface : new ArrayList<>(resultListeners))
            surface.onActivityResult(requestCode, resultCode, data);
    }

    public final void showFragment(Class<? extends BaseFragment2> fragmentClass, Bundle args) {
        getNavigationDelegate().openFragment(fragmentClass, args);
    }

    /**
     * Only stores the height; the window changes on the next updateLayout call.
     */
    public final void setDialogHeight(int height) {
        this.height = height;
    }

    /**
     * On a tablet the window is as wide as asked but leaves the margin on both sides of the
     * screen; the background is set on phones as well.
     */
    public final void updateLayout() {
        Window window = getWindow();
        if (Screen.isTablet(this)) {
            WindowManager.LayoutParams params = window.getAttributes();
            // For a screen 1200 px wide with a margin of 64 px, the width is min(width, 1200 −
            // 128) = min(width, 1072).
            params.width = Math.min(width, getResources().getDisplayMetrics().widthPixels - 2 * margin);
            params.height = height;
            params.gravity = gravity;
            window.setAttributes(params);
        }
        // A background of 0 means none was given, and the window keeps the one its theme sets.
        if (background != 0) {
            window.setBackgroundDrawableResource(background);
        }
    }

    /**
     * The dialog window of a screen, given to NavigationBuilder.withTarget; it opens
     * FragmentDialogActivity unless another class is named.
     */
    public static class Builder extends NavigationBuilder.ActivityTarget {

        public Builder() {
            // With no class given, the target is FragmentDialogActivity.
            this(FragmentDialogActivity.class);
        }

        public Builder(Class<? extends Activity> activityClass) {
            super(activityClass);
        }

        /**
         * Stores the value in the target's arguments under a key that onCreate reads back.
         */
        private Builder put(String key, int value) {
            getArgs().putInt(key, value);
            return this;
        }

        public Builder setWidth(int width) {
            return put(WIDTH, width);
        }

        /**
         * This and the other aliases below write the same key as the method they call, so when
         * several are used, the last call wins.
         */
        public Builder setMaxWidth(int width) {
            return setWidth(width);
        }

        public Builder withWidth(int width) {
            return setWidth(width);
        }

        public Builder setHeight(int height) {
            return put(HEIGHT, height);
        }

        public Builder setMargin(int margin) {
            return put(MARGIN, margin);
        }

        public Builder setMinSpacing(int margin) {
            return setMargin(margin);
        }

        public Builder withMargin(int margin) {
            return setMargin(margin);
        }

        public Builder setGravity(int gravity) {
            return put(GRAVITY, gravity);
        }

        public Builder withGravity(int gravity) {
            return setGravity(gravity);
        }

        public Builder setBackground(int drawableRes) {
            return put(BACKGROUND, drawableRes);
        }

        public Builder withBackground(int drawableRes) {
            return setBackground(drawableRes);
        }

        public Builder setBackgroundResource(int res) {
            return setBackground(res);
        }

        public Builder setWindowBackgroundResource(int res) {
            return setBackground(res);
        }

        public Builder setBackgroundColor(int colorRes) {
            return setBackground(colorRes);
        }

        public Builder setBackgroundColorRes(int colorRes) {
            return setBackground(colorRes);
        }

        public Builder setWindowAnimations(int styleRes) {
            return put(ANIMATIONS, styleRes);
        }

        public Builder setStyle(int styleRes) {
            return setWindowAnimations(styleRes);
        }

        public Builder setWindowSoftInputMode(int mode) {
            return put(SOFT_INPUT, mode);
        }

        /**
         * Hands the theme to withTheme and returns this Builder so that calls can still be
         * chained.
         */
        public Builder setTheme(int themeRes) {
            withTheme(themeRes);
            return this;
        }
    }
}
