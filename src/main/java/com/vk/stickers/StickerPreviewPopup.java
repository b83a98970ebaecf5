/*
 * Shows a full-width popup with a sticker preview over the current activity's window and tints the
 * status bar while the popup is open. show saves the status bar color and opens the popup only
 * when it is not already showing; later calls just rebind the preview. hide and the dismiss
 * listener both restore the saved color, and the statusBarColorChanged flag makes that restore
 * happen once.
 */
package com.vk.stickers;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.vk.analytics.eventtracking.Event;
import com.vk.analytics.eventtracking.VkTracker;
import com.vk.core.util.ContextUtils;
import com.vk.core.util.Screen;
import com.vk.dto.stickers.StickerItem;

public final class StickerPreviewPopup {
    private final Context context;
    private final StickerPreviewView contentView;
    private PopupWindow popupWindow;
    /**
     * Set only when show actually changed the color; it guards restoreStatusBarColor so the saved
     * value is written back at most once per showing.
     */
    private boolean statusBarColorChanged;
    private int savedStatusBarColor;

    final class DismissListener implements PopupWindow.OnDismissListener {
        @Override
        public final void onDismiss(
        ) {
            contentViewOf(StickerPreviewPopup.this).repositionMenu();
            restoreStatusBar(StickerPreviewPopup.this);
        }
    }

    private static int popupHeight(Context context) {
        // On API 21 the height is the display height in pixels; on other versions -1 is
        // MATCH_PARENT.
        if (Build.VERSION.SDK_INT == 21) {
            return Screen.getDisplaySize(context).y;
        }
        return -1;
    }

    public StickerPreviewPopup(Context context) {
        this.context = context;
        contentView = new StickerPreviewView(this.context);

        popupWindow = new PopupWindow(contentView, -1, popupHeight(context), false);
        // -1 selects the default animation style, and the zero-color drawable gives the window a
        // transparent background.
        popupWindow.setAnimationStyle(-1);
        ColorDrawable colorDrawable = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(colorDrawable);
        popupWindow.setOutsideTouchable(true);
        // Focusable with outside touches enabled, so the popup receives key events and touches
        // around it; INPUT_METHOD_NOT_NEEDED means it does not interact with the soft keyboard.
        popupWindow.setFocusable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        PopupWindowCompat.setWindowLayoutType(popupWindow, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        popupWindow.setOnDismissListener(new DismissListener());
    }

    public static final StickerPreviewView contentViewOf(StickerPreviewPopup popup) {
        return popup.contentView;
    }

    /**
     * Both arguments are ignored; it always performs a non-forced hide, which does nothing while
     * the menu is shown.
     */
    public static void dismissStatic(StickerPreviewPopup popup, boolean z, int i) {
        popup.hide(false);
    }

    private void restoreStatusBarColor() {
        Activity findActivity;
        Window window;

        // The flag is cleared even when no activity or window is found, so a later call will not
        // try again.
        if (this.statusBarColorChanged && Build.VERSION.SDK_INT >= 21) {
            findActivity = ContextUtils.findActivity(context);
            if (findActivity != null) {
                window = findActivity.getWindow();

                if (window != null) {
                    window.setStatusBarColor(savedStatusBarColor);
                }
            }

            this.statusBarColorChanged = false;
        }
    }

    public static final void restoreStatusBar(StickerPreviewPopup popup) {
        popup.restoreStatusBarColor();
    }

    /**
     * Shows the preview's menu; it does not dismiss the popup.
     */
    public final void closeContent(
    ) {
        this.contentView.showMenu();
    }

    public final void show(StickerItem stickerItem, boolean isFavorite, boolean favoritesAvailable) {
        View decorView = null;
        Activity findActivity = null;
        Activity findActivity2;
        Window window;
        Window window2;

        if (!this.popupWindow.isShowing()) {
            if (Build.VERSION.SDK_INT >= 21) {
                findActivity2 = ContextUtils.findActivity(context);
                if (findActivity2 != null) {
                    window = findActivity2.getWindow();

                    if (window != null) {
                        savedStatusBarColor = window.getStatusBarColor();
                        // Saving the old color before overwriting it is what lets
                        // restoreStatusBarColor undo the change.
                        window.setStatusBarColor(-6310967);
                        this.statusBarColorChanged = true;
                    }
                }
            }

            findActivity = ContextUtils.findActivity(context);
            if (!(findActivity == null || (window2 = findActivity.getWindow()) == null)) {
                decorView = window2.getDecorView();
            }

            // The height is recomputed on each opening because popupHeight depends on the current
            // display size on API 21.
            this.popupWindow.setHeight(popupHeight(context));
            this.popupWindow.showAtLocation(decorView, Gravity.TOP, 0, 0);

            VkTracker.INSTANCE.logEvent(new Event.Builder().setName("UI.STICKERS.LONG_TAP_PREVIEW_SHOW").build());
        }

        // Runs on every call, so a popup that is already showing switches to the new sticker
        // without reopening.
        this.contentView.bind(stickerItem, isFavorite, favoritesAvailable);
    }

    public final void setMenuListener(StickerPreviewView.StickerMenuListener stickerMenuListener) {
        this.contentView.setMenuListener(stickerMenuListener);
    }

    public final void hide(final boolean z) {
        // While the menu is shown, only a forced hide (z true) closes the popup. dismiss also
        // fires DismissListener, whose restore call then does nothing because the flag is already
        // cleared.
        if (!this.contentView.isMenuShown() || z) {
            restoreStatusBarColor();
            popupWindow.dismiss();
        }
    }
}
