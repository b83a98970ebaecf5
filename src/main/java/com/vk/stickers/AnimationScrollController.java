/*
 * Plays and pauses sticker animations in a scrolling list, so they run only while the list is idle
 * and the view is mostly on screen. Views register through onViewAttached and onViewDetached,
 * keyed by preview animation URL, in one map that every other method walks. When scrolling starts,
 * every view is paused. About 300 ms after the list settles, views at least 70% visible play
 * again. playAllVisible and updatePlayback let callers force that check.
 */
package com.vk.stickers;

import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import com.vk.core.util.UiThread2;
import com.vk.extensions.ViewExtKt;
import com.vk.stickers.views.animation.VKAnimationView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class AnimationScrollController implements AbsListView.OnScrollListener, AnimationViewRegistry {
    /**
     * Keyed by preview URL, so attaching a second view with the same URL replaces the first in the
     * map.
     */
    private HashMap<String, VKAnimationView> visibleAnimations = new HashMap<>();
    /**
     * Holds the last AbsListView scroll state, where 0 is SCROLL_STATE_IDLE.
     */
    private int scrollState = 0;
    private Rect visibleRect = new Rect();

    private void playIfVisible(VKAnimationView animationView) {
        // visibleRect is reused for every measurement rather than allocated per call.
        float visibleFraction = ViewExtKt.getVisibleFraction(animationView, visibleRect);

        // At 0.7 or more the view plays, and between 0 and 0.7 it is left as it is. At exactly 0,
        // the view is checked again on its next global layout.
        if (visibleFraction >= 0.7f) {
            animationView.play();
        } else
        if (visibleFraction == 0f) {
            // The layout listener reaches the view only through a weak reference, and removes
            // itself once it has run the retry.
            WeakReference reference = new WeakReference(animationView);

            animationView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                    VKAnimationView animationView = (VKAnimationView) reference.get();
                    if (animationView != null) {
                        playIfVisible(animationView);
                        animationView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    public final void pauseAll() {
        for (VKAnimationView animationView : visibleAnimations.values()) {
            animationView.pause();
        }
    }

    @Override
    public final void onViewDetached(String previewAnimationUrl) {
        visibleAnimations.remove(previewAnimationUrl);
    }

    @Override
    public final void onViewAttached(String previewAnimationUrl, VKAnimationView animationView) {
        visibleAnimations.put(previewAnimationUrl, animationView);
        // While the list scrolls, a newly attached view is paused at once. When the list is idle,
        // its visibility is checked 200 ms later.
        if (scrollState != 0) {
            animationView.pause();
        }
        else {
            UiThread2.postDelayed2(new Runnable() {
                @Override
                public final void run() {
                    playIfVisible(animationView);
                }
            }, 200L);
        }
    }

    public final void playAllVisible() {
        if (scrollState == 0) {
            for (VKAnimationView animationView : visibleAnimations.values()) {
                playIfVisible(animationView);
            }
        }
    }

    public final void updatePlayback() {
        for (VKAnimationView animationView : visibleAnimations.values()) {
            // Unlike playIfVisible, this also pauses views below 70% visibility and never waits
            // for a later layout.
            if ((scrollState != 0) || (ViewExtKt.getVisibleFraction(animationView, visibleRect) < 0.7f)) {
                animationView.pause();
            } else {
                animationView.play();
            }
        }
    }

    public final void clear() {
        visibleAnimations.clear();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public final void onScrollStateChanged(@Nullable AbsListView view, int scrollState) {
        // Both branches compare with the previous state, so the field is overwritten only at the
        // end. Leaving idle pauses every registered view.
        if ((this.scrollState != scrollState) && (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
            for (VKAnimationView v : visibleAnimations.values()) {
                v.pause();
            }
        } else if ((this.scrollState != scrollState) && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            UiThread2.postDelayed2(new Runnable(){
                @Override
                public final void run() {
                    // The field is read again when the delayed task runs, so a scroll that
                    // restarts within 300 ms keeps the views paused.
                    if (AnimationScrollController.this.scrollState == 0) {
                        for (VKAnimationView animationView : visibleAnimations.values()) {
                            playIfVisible(animationView);
                        }
                    }
                }
            }, 300L);
        }
        this.scrollState = scrollState;
    }
}
