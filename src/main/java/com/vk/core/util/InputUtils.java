/*
 * Keyboard and window input helpers: showing and hiding the soft keyboard after a 50 ms delay,
 * switching the window's soft input mode, and copying text to the clipboard. The show and hide
 * calls return at once and act later on the main thread, so the keyboard state has not yet changed
 * when they return.
 */
package com.vk.core.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

public final class InputUtils
{

	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void setAdjustNothing(Activity activity)
	{
		// setSoftInputMode replaces the window's whole soft input mode, so any state flags set
		// earlier are dropped too; a null activity is ignored.
		if (activity != null)
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
	}

	public static void hideKeyboard(Context context)
	{
		// Only Activity contexts are handled. The runnable holds the activity strongly until it
		// runs, and the decor view's window token identifies the window to hide the keyboard from.
		if (context != null && context instanceof Activity)
		{
			final Activity activity = ContextUtils.getActivity(context);

			handler.postDelayed(new Runnable()
			{
				@Override
				public final void run()
				{
					((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
				}
			}, 50L);
		}
	}

	public static void copyToClipboard(Context context, CharSequence text)
	{
		boolean isEmpty;
		isEmpty = TextUtils.isEmpty(text);

		// Null or empty text leaves the clipboard untouched; otherwise the text also serves as the
		// clip's label.
		if (isEmpty)
			return;

		ClipboardManager clipboard;
		clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

		ClipData clipData;
		clipData = ClipData.newPlainText(text, text);

		clipboard.setPrimaryClip(clipData);
	}

	public static void showKeyboard(View view)
	{
		// The view is held weakly, so a view released during the delay is skipped rather than kept
		// alive.
		final WeakReference<View> weakView = new WeakReference<View>(view);

		view.postDelayed(new Runnable()
		{
			@Override
			public final void run()
			{
				View target;
				target = weakView.get();

				if (target != null)
				{
					// Focus is requested first so this view is the one the input method serves;
					// SHOW_IMPLICIT lets a later implicit-only hide close the keyboard.
					target.requestFocus();

					InputMethodManager imm;
					imm = (InputMethodManager) target.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

					imm.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, 50L);
	}

	public static void setAdjustResize(Window window)
	{
		if (window != null)
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	public static void hideKeyboard(@Nullable final View view)
	{
		// Unlike the Context overload, this one captures the view strongly and uses the view's own
		// window token.
		if (view == null)
			return;

		handler.postDelayed(new Runnable()
		{
			@Override
			public final void run()
			{
				((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}, 50L);
	}

	public static void setAdjustPan(Window window)
	{
		if (window != null)
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

}
