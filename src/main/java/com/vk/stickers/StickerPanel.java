/*
 * Builds a sticker keyboard view lazily and keeps its settings in fields so they survive until the
 * view exists. Most setters store their value and, if the view is already built, forward it at
 * once. createView replays the stored data, listeners, analytics, shown state, inset padding and
 * position onto the new view. Because of this, callers may configure the panel before or after the
 * view is created. Changes to the top inset animate the fast scroller's offset.
 */
package com.vk.stickers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vk.core.util.Screen;
import com.vk.dto.stickers.StickerItem;
import com.vk.dto.stickers.StickerStockItem;
import com.vk.emoji.FastScroller;
import com.vk.stickers.listeners.KeyboardListener;

import java.util.List;

public final class StickerPanel extends PanelBase {
    ObjectAnimator fastScrollAnimator;
    private StickerKeyboardView view;
    private List<StickerStockItem> stockItems;
    private List<StickerItem> stickers;
    private List<StickerItem> favoriteStickers;
    private KeyboardListener keyboardListener;
    private RecyclerView.OnScrollListener scrollListener;
    private KeyboardAnalytics analytics;
    private boolean shown = false;
    boolean topInset;
    /**
     * This starting value is passed to the view on creation even when setPosition was never
     * called.
     */
    private int position = -3;

    @Override
    View createView(Context context) {
        // The view is built only once; later calls return the same instance without replaying the
        // fields again.
        if (view == null) {
            view = new StickerKeyboardView(context);
            // Data is applied only when both stock items and stickers are set; the favorites list
            // may still be null here.
            if (stockItems != null && stickers != null) {
                view.setData(stockItems, stickers, favoriteStickers);
            }

            if (keyboardListener != null) {
                view.setKeyboardListener(keyboardListener);
            }

            if (scrollListener != null) {
                view.setScrollListener(scrollListener);
            }

            if (analytics != null) {
                view.setAnalytics(analytics);
            }

            // Replays a show() call made before the view existed.
            if (shown) {
                view.show();
            }
            // Gives 45 dp of top padding when topInset is set, otherwise 0, the same target
            // setTopInset animates to.
            view.setFastScrollPadding(0, topInset ? Screen.dp(45) : 0);
            view.setPosition(position);
        }
        return view;
    }

    /**
     * Returns this so calls can be chained; the listener is only stored and reaches a view created
     * later in createView.
     */
    final StickerPanel setScrollListener(RecyclerView.OnScrollListener listener) {
        scrollListener = listener;
        return this;
    }

    @Override
    void hide() {
        if (view != null) {
            view.hide();
        }
        // Cleared even with no view, so a later createView doesn't show it.
        shown = false;
    }

    void setPosition(int position) {
        if (view != null) {
            view.setPosition(position);
        }
        // Stored so createView can apply it to a view built later.
        this.position = position;
    }

    @Override
    void onConfigurationChanged(Configuration newConfig) {
        if (view != null) {
            view.dispatchConfigurationChanged(newConfig);
        }
    }

    void setKeyboardListener(KeyboardListener listener) {
        if (view != null) {
            view.setKeyboardListener(listener);
        }
        keyboardListener = listener;
    }

    /**
     * Only stored; it reaches the view in createView.
     */
    void setAnalytics(KeyboardAnalytics analytics) {
        this.analytics = analytics;
    }

    /**
     * Replaces the same field that setStickerData fills, so the next createView uses these with
     * the stored stock items.
     */
    void setRecentStickers(List<StickerItem> stickers) {
        if (view != null) {
            view.setRecentStickers(stickers);
        }
        this.stickers = stickers;
    }

    void setStickerData(List<StickerStockItem> stockItems, List<StickerItem> stickers, List<StickerItem> favoriteStickers) {
        if (view != null) {
            view.setData(stockItems, stickers, favoriteStickers);
        }

        this.stockItems = stockItems;
        this.stickers = stickers;
        this.favoriteStickers = favoriteStickers;
    }

    @Override
    void setTopInset(boolean value) {
        topInset = value;
        if (view != null) {
            // Cancel the running animation so two animators don't drive the offset; the new one
            // starts from the current value.
            if (fastScrollAnimator != null) {
                fastScrollAnimator.cancel();
            }
            // Animates the TOP_OFFSET over 200 ms; with no view only the field changes, and
            // createView applies it as padding.
            fastScrollAnimator = ObjectAnimator.ofInt(view.getFastScroller(), FastScroller.TOP_OFFSET,
                    topInset ? Screen.dp(45) : 0);
            fastScrollAnimator.setInterpolator(Interpolators.DEFAULT);
            fastScrollAnimator.setDuration(200);
            fastScrollAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animation) {
                    // Cancel also calls this inside cancel(), before the new animator is assigned,
                    // so the replacement isn't cleared.
                    fastScrollAnimator = null;
                }
            });
            fastScrollAnimator.start();
        }
    }

    @Override
    void show() {
        if (view != null) {
            view.show();
        }
        // Recorded even without a view so createView shows it later.
        shown = true;
    }

    void setFavoriteStickers(List<StickerItem> favoriteStickers) {
        if (view != null) {
            view.setFavoriteStickers(favoriteStickers);
        }
        this.favoriteStickers = favoriteStickers;
    }
}
