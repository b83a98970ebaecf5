/*
 * Delivers a view's measured height once the view has positive measured width and height.
 * whenMeasured calls back at once if that already holds; otherwise it registers a pre-draw
 * listener that checks on each pass, unregisters itself on success and then calls back. The view
 * is held weakly.
 */
package com.vk.core.util;

import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public final class MeasureWaiter implements ViewTreeObserver.OnPreDrawListener
{
	private final SizeCallback callback;
	private final WeakReference<View> viewRef;

	private MeasureWaiter(View view, SizeCallback callback)
	{
		viewRef = new WeakReference<View>(view);
		this.callback = callback;
		view.getViewTreeObserver().addOnPreDrawListener(this);
	}

	private static int measuredWidth(View view)
	{
		if (view == null)
			return 0;
		
		return view.getMeasuredWidth();
	}

	public static void whenMeasured(View view, SizeCallback callback)
	{
		int width = measuredWidth(view);
		int height = measuredHeight(view);
		
		// Only the height is passed on, although both dimensions must be positive.
		if (width > 0 && height > 0)
			callback.onSizeReady(height);
		else
			new MeasureWaiter(view, callback);
	}

	private static int measuredHeight(View view)
	{
		if (view == null)
			return 0;
		
		return view.getMeasuredHeight();
	}

	@Override
	public final boolean onPreDraw()
	{
		View view;
		view = viewRef.get();

		if (view == null)
			return true;

		ViewTreeObserver  observer;
		observer = view.getViewTreeObserver();

		// Removing a listener from a dead observer throws, so liveness is checked first; the
		// observer is fetched anew because a view's own observer is merged into the window's when
		// the view attaches.
		if (!observer.isAlive())
			return true;

		int width;
		width = measuredWidth(view);
		
		int height;
		height = measuredHeight(view);

		if (width > 0 && height > 0)
		{
			observer.removeOnPreDrawListener(this);
			callback.onSizeReady(height);
		}

		// Returns true on every path, so the waiter never cancels the draw it observes.
		return true;
	}

	public interface SizeCallback
	{
		void onSizeReady(int size);
	}
}
