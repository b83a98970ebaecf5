/*
 * Animates ViewPager pages during a swipe: pages on the left slide normally, while a page coming
 * in from the right fades and grows from 85% scale with its inner content held in place. A
 * separate container follows the page registered through setSelection, and resetPage and
 * resetContainer restore both to neutral values.
 */
package com.renrero.next.live.views.liveswipe;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renrero.next.live.views.live.LiveView;

public final class LiveSwipeTransformer implements ViewPager.PageTransformer {
	private int position;
	private LiveView selectedView;
	private ViewGroup container;

	public static void resetPage(final LiveView v) {
		v.setAlpha(1.0f);
		v.setTranslationX(0.0f);
		v.setScaleX(1.0f);
		v.setScaleY(1.0f);
		// Assumes the first child of every LiveView is a FrameLayout; the cast fails otherwise.
		FrameLayout frameLayout = (FrameLayout) v.getChildAt(0);
		frameLayout.setAlpha(1.0f);
		frameLayout.setTranslationX(0.0f);
		frameLayout.setScaleX(1.0f);
		frameLayout.setScaleY(1.0f);
	}

	public final void resetContainer() {
		container.setAlpha(1.0f);
		container.setTranslationX(0.0f);
		container.setScaleX(1.0f);
		container.setScaleY(1.0f);
	}

	public final void setSelection(final int position, final LiveView selectedView) {
		this.position = position;
		this.selectedView = selectedView;
	}

	public final void setContainer(final ViewGroup container) {
		this.container = container;
	}

	@Override
	public final void transformPage(final View view, final float pos) {
		LiveView page = (LiveView) view;

		if (page != null) {
			int pageWidth = page.getWidth();

			if (pos < -1.0f) {
				// This page is way off-screen to the left.
				page.setAlpha(0.0f);

			} else if (pos <= 0.0f) {
				// Use the default slide transition when moving to the left page
				page.setAlpha(1.0f);
				page.setTranslationX(0.0f);
				page.setScaleX(1.0f);
				page.setScaleY(1.0f);

			} else if (pos <= 1.0f) {
				// Fade the content out and scale it down (between 0.85 and 1)
				page.setAlpha(1.0f);
				FrameLayout musicDisplayView = (FrameLayout) page.getChildAt(0);
				musicDisplayView.setAlpha(1.0f - pos);
				// Cancels out the pager's own slide, so the content stays put and only fades and
				// shrinks as the page moves right.
				musicDisplayView.setTranslationX(pageWidth * -pos);
				// Scale runs linearly from 1 at pos 0 to 0.85 at pos 1; for pos 0.5 it is 0.85 +
				// 0.15 * 0.5 = 0.925.
				float scaleFactor = 0.85f + (1 - 0.85f) * (1 - Math.abs(pos));
				musicDisplayView.setScaleX(scaleFactor);
				musicDisplayView.setScaleY(scaleFactor);

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				page.setAlpha(0.0f);
			}
		}

		// Compares by identity against the page given to setSelection; setContainer must have been
		// called first, because container is read without a null check.
		if (selectedView == view) {
			ViewGroup container = this.container;
			int pageWidth = container.getWidth();

			if (pos < -1.0f) {
				container.setAlpha(0.0f);
			} else if (pos <= 0.0f) {
				container.setAlpha(1.0f);
				container.setTranslationX(pageWidth * pos);
				container.setScaleX(1.0f);
				container.setScaleY(1.0f);
			} else if (pos <= 1.0f) {
				container.setAlpha(1.0f - pos);
				container.setTranslationX(0);
				float scaleFactor = 0.85f + (1 - 0.85f) * (1 - Math.abs(pos));
				container.setScaleX(scaleFactor);
				container.setScaleY(scaleFactor);
			} else {
				container.setAlpha(0.0f);
			}
		}
	}
}
