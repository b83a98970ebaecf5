/*
 * Dialog that passes a decoded QR result to an optional listener and then closes itself. When its
 * view is built, it hides the own-barcode image and its explanation text.
 */
package com.vk.webapp.helpers;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vk.media.camera.qr.QrCodec;
import com.renrero.next.R;
import com.renrero.next.fragments.BaseDialogFragment;

public final class BarcodeDialog extends BaseDialogFragment {
	private boolean overrideLayout;
	private QrCodec.ResultListener listener;

	@Override
	public final int getLayoutId() {
		// When the flag is set, the fixed value 1 is returned; otherwise the parent's layout id is
		// used.
		return !this.overrideLayout ? super.getLayoutId() : 1;
	}

	public final void setListener(QrCodec.ResultListener resultListener) {
		this.listener = resultListener;
	}

	@Override
	public final void onResult(String result) {
		QrCodec.ResultListener resultListener = this.listener;
		if (resultListener != null) {
			resultListener.onDecoded(result);
		}
		// Runs whether or not a listener is set, so every result closes the dialog.
		dismiss();
	}

	public final void setOverrideLayout(boolean value) {
		this.overrideLayout = value;
	}

	@Override
	public final void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		ImageView barcodeView = (ImageView) view.findViewById(R.id.my_barcode_view);
		// The null checks let layouts that lack these views still build.
		if (barcodeView != null) {
			barcodeView.setVisibility(View.GONE);
		}
		TextView explainView = (TextView) view.findViewById(R.id.barcode_share_explain);
		if (explainView != null) {
			explainView.setVisibility(View.GONE);
		}
	}
}
