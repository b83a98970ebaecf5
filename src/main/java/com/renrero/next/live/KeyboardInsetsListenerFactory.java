/*
 * Builds a global layout listener that estimates the soft keyboard height and reports it to
 * KeyboardHeightProvider. On each layout pass it compares the display height with the bottom of
 * the window's visible frame. On Android N and later it reports nothing while the activity is in
 * multi-window mode.
 */
package com.renrero.next.live;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.vk.core.keyboard.KeyboardHeightProvider;

public final class KeyboardInsetsListenerFactory {
    public static ViewTreeObserver.OnGlobalLayoutListener createKeyboardListener(final Activity activity, final Window window) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // In multi-window mode the window does not span the display, so the
                // display-minus-frame difference would not measure the keyboard.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode()) {
                    return;
                }
                Rect rect = new Rect();
                Rect rect2 = new Rect();
                View childAt = window.getDecorView();
                childAt.getWindowVisibleDisplayFrame(rect);
                // Keyboard height is the part of the screen below the visible frame
                rect2.bottom = Math.max(
                        activity.getResources().getDisplayMetrics().heightPixels - rect.bottom,
                        0);
                // For example, with a 2000-pixel display and a visible frame ending at 1200,
                // rect2.bottom is 800. Only bottom is set, and Math.max stops a frame extending
                // past the display from giving a negative value.
                KeyboardHeightProvider.INSTANCE.updateKeyboardHeight(rect2);
            }
        };
    }
}
