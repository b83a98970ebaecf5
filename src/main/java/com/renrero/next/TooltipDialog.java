/*
 * Builds AlertDialogs that also close on a touch outside unless set non-cancelable, and that get a
 * transparent window background below API 21.
 */
package com.renrero.next;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

import com.renrero.next.utils.L;

public final class TooltipDialog extends AlertDialog {
	protected TooltipDialog() {
		super(null);
	}

	public static final class TooltipBuilder extends Builder {
		/**
		 * Tracks the last setCancelable value so create and show know whether to add cancel on
		 * outside touch.
		 */
		boolean cancelable = true;

		public TooltipBuilder(Context context) {
			super(context);
		}

		public TooltipBuilder(Context context, int themeResId) {
			super(context, themeResId);
		}

		@Override
		public final AlertDialog create() {
			AlertDialog dialog = super.create();
			if (cancelable)
				dialog.setCanceledOnTouchOutside(true);
			if (Build.VERSION.SDK_INT < 21)
				dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			return dialog;
		}

		@Override
		public final Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return super.setCancelable(cancelable);
		}

		@Override
		public final AlertDialog show() {
			// Any exception from showing is logged and turned into a null return, so callers must
			// check for null.
			try {
				AlertDialog dialog = super.show();
				if (cancelable)
					dialog.setCanceledOnTouchOutside(true);
				if (Build.VERSION.SDK_INT < 21)
					dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
				return dialog;
			}catch (Exception e){
				L.logError("Open alert dialog failure", e.getMessage());
				return null;
			}

		}
	}
}
