package com.renrero.next;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.graphics.Outline;
import android.view.ViewGroup;
import android.widget.TextView;
import com.vk.core.util.ContextUtils;
import com.vk.extensions.ViewExtKt;

/**
 * View and resource helpers shared by the screens.
 */
public final class ViewUtils {
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    private ViewUtils() {
    }

    /**
     * How the screen lays out: 0 on a wide screen (landscape, or 600dp and wider), 1 on a narrow
     * one, where wide pictures take the screen's width.
     */
    public static int getLayoutMode(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE || config.screenWidthDp >= 600 ? 0 : 1;
    }

    /**
     * The resource that the context's theme gives the attribute, 0 when it gives none.
     */
    public static int getAttrResourceId(Context context, int attr) {
        android.util.TypedValue value = new android.util.TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /** The toolbar's navigation icon, in the theme's colour of toolbar icons. */
    public static void setNavigationIcon(Toolbar toolbar, int resId) {
        Drawable icon = DrawableCompat.wrap(getDrawable(toolbar.getContext(), resId).mutate());
        DrawableCompat.setTint(icon, ContextUtils.getThemedColor(toolbar.getContext(), R.attr.toolbarIconsColor));
        toolbar.setNavigationIcon(icon);
    }

    /** Colours the status bar over the window, where the system lets an app do so (API 21 on). */
    public static void setStatusBarColor(android.view.Window window, int color) {
        if (window != null && android.os.Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(color);
        }
    }

    /** The height of the system's status bar, in pixels. */
    public static int getStatusBarHeight() {
        android.content.res.Resources res = com.vk.core.util.AppContextHolder.context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id != 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** A row's view, made for its list but not yet added to it. */
    public static View inflate(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /**
     * Runs the task at once on the main thread, else posts it there.
     */
    public static void runOnMainThread(Runnable task) {
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            task.run();
        } else {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(task);
        }
    }

    /**
     * The text is a string resource id or any other value shown as its text; null clears the view.
     */
    public static void setText(TextView view, Object text) {
        if (text instanceof Integer) {
            view.setText((Integer) text);
        } else if (text instanceof CharSequence) {
            view.setText((CharSequence) text);
        } else {
            view.setText(text == null ? null : String.valueOf(text));
        }
    }

    /**
     * Shows the text, or hides the view when the text is null or empty: gone, or invisible when
     * gone is false.
     */
    public static void setTextOrHide(TextView view, CharSequence text, boolean gone) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? (gone ? View.GONE : View.INVISIBLE) : View.VISIBLE);
    }

    /**
     * Clips the view to a rectangle with rounded corners of the given radius in pixels.
     */
    public static void setCornerRadius(View view, final int radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    /** Sets the view's visibility; a missing view is left alone. */
    public static void setVisible(View view, boolean visible) {
        ViewExtKt.setVisible(view, visible);
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    /** Runs the task at once on the main thread, else posts it there. */
    public static void runOnUiThread(Runnable task) {
        runOnMainThread(task);
    }

    /** Shows the dialog unless it is already showing. */
    public static void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /** Closes the dialog while it is still showing. */
    public static void hideDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void post(Runnable task) {
        uiHandler.post(task);
    }

    public static void post(Runnable task, long delayMs) {
        uiHandler.postDelayed(task, delayMs);
    }

    public static void postDelayed(Runnable task, long delayMs) {
        uiHandler.postDelayed(task, delayMs);
    }

    public static void postUiDelayed(Runnable task, int delayMs) {
        uiHandler.postDelayed(task, delayMs);
    }

    public static void removeUiCallbacks(Runnable task) {
        uiHandler.removeCallbacks(task);
    }

    public static void removeCallbacks(Runnable task) {
        uiHandler.removeCallbacks(task);
    }

    /**
     * The orientation of the device held the natural way (Configuration.ORIENTATION_*): landscape
     * for a device that is wider than high at rotation 0 or 180.
     */
    public static int getDeviceDefaultOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int orientation = activity.getResources().getConfiguration().orientation;
        boolean natural = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
        if (natural == (orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        return Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Runs the task once the view's next layout is done; with now true, at once when the view is
     * already laid out.
     */
    public static void runOnLayout(final View view, boolean now, final Runnable task) {
        if (now && view.isLaidOut() && !view.isLayoutRequested()) {
            task.run();
            return;
        }
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                view.removeOnLayoutChangeListener(this);
                task.run();
            }
        });
    }

    /** Dismisses a dialog that still shows; its window may be gone with its activity. */
    public static void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        } catch (IllegalArgumentException windowGone) {
        }
    }
}
