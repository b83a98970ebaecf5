/*
 * Panel that supplies one EmojiKeyboardView, built on the first createView call and returned again
 * on later calls. Each call reapplies the current keyboard listener and refreshes the view. When
 * fastScrollVisible is set, the fast scroll handle is offset by 45 dp. Before the view exists, the
 * flag only sets the initial inset; after that, changes animate over 200 ms.
 */
package com.vk.stickers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vk.analytics.eventtracking.VkTracker;
import com.vk.core.ui.Font;
import com.vk.core.util.Screen;
import com.vk.emoji.EmojiKeyboardListener;
import com.vk.emoji.EmojiKeyboardView;
import com.vk.emoji.FastScroller;

final class EmojiKeyboardController extends PanelBase {
    /**
     * Falls back to Typeface.DEFAULT when the named family cannot be created.
     */
    private static final Typeface HEADER_TYPEFACE;
    /**
     * scrollListener is read only when the keyboard is first built, and so is fastScrollVisible
     * for the initial inset, so set both before the first createView.
     */
    RecyclerView.OnScrollListener scrollListener;
    EmojiKeyboardView emojiKeyboard;
    boolean fastScrollVisible;
    ObjectAnimator fastScrollAnimator;
    /**
     * Starts as EmojiKeyboardListener.EMPTY rather than null, and is pushed to the view on every
     * createView.
     */
    @NonNull
    EmojiKeyboardListener keyboardListener;

    static {
        Typeface typeface = Typeface.create("sans_serif-medium", 0);
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
        }
        HEADER_TYPEFACE = typeface;
    }

    EmojiKeyboardController() {
        super();

        keyboardListener = EmojiKeyboardListener.EMPTY;
    }

    @Override
    final View createView(Context context) {
        if (emojiKeyboard == null) {
            EmojiKeyboardView keyboard = new EmojiKeyboardView(context);

            // If the bundled font resource is missing, the Medium font is used and the exception
            // is logged, so the keyboard is still built.
            try {
                keyboard.setHeadersTypeface(ResourcesCompat.getFont(context, StickerResources.Fonts.roboto_medium));
            } catch (Resources.NotFoundException nfe) {
                keyboard.setHeadersTypeface(Font.Medium.getTypeface());
                VkTracker.INSTANCE.logException(nfe);
            }
            keyboard.setEmojiKeyboardListener(keyboardListener);

            keyboard.setOnScrollListener(scrollListener);
            keyboard.setFastScrollBarColor(-3880756);
            keyboard.setFastScrollHandleColor(ContextCompat.getColor(context, StickerResources.Color2.header_blue));

            // The initial handle inset follows fastScrollVisible at build time, so no animation is
            // needed.
            keyboard.setFastScrollInsets(0, fastScrollVisible ? Screen.dp(45) : 0);

            emojiKeyboard = keyboard;
        }
        emojiKeyboard.setEmojiKeyboardListener(keyboardListener);
        emojiKeyboard.refresh();

        return emojiKeyboard;
    }

    @Override
    final void release() {}

    @Override
    final void onConfigurationChanged(Configuration newConfig) {
        if (emojiKeyboard != null) {
            emojiKeyboard.dispatchConfigurationChanged(newConfig);
        }
    }

    @Override
    final void setFastScrollVisible(boolean visible) {
        fastScrollVisible = visible;
        if (emojiKeyboard != null) {
            // Cancel runs before the new animator is stored. Cancelling fires the old listener's
            // onAnimationEnd, which nulls the field, and storing afterwards keeps the new
            // reference.
            if (fastScrollAnimator != null) {
                fastScrollAnimator.cancel();
            }

            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(emojiKeyboard.getFastScroller(), FastScroller.HANDLE_OFFSET, new int[]{fastScrollVisible ? Screen.dp(45) : 0});

            fastScrollAnimator = objectAnimator;

            objectAnimator.setInterpolator(Interpolators.DEFAULT);
            fastScrollAnimator.setDuration(200L);
            fastScrollAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animation) {
                    // A null field means no animation is running, so the next call has nothing to
                    // cancel.
                    fastScrollAnimator = null;
                }
            });
            fastScrollAnimator.start();
        }
    }
}
