package com.renrero.next.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A pager that, while auto-scroll is on, turns to the next page every few seconds (its adapter,
 * an InfinitePagerAdapter, has no last page).
 */
public class ViewPagerInfinite extends ViewPager {
    private static final long AUTO_SCROLL_DELAY = 4000L;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem(getCurrentItem() + 1, true);
            }
            postDelayed(this, AUTO_SCROLL_DELAY);
        }
    };

    public ViewPagerInfinite(Context context) {
        super(context);
    }

    public ViewPagerInfinite(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        removeCallbacks(next);
        postDelayed(next, AUTO_SCROLL_DELAY);
    }

    public void stopAutoScroll() {
        removeCallbacks(next);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
