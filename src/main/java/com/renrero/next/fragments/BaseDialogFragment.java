package com.renrero.next.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.media.camera.qr.QrCodec;
import com.renrero.next.R;

/**
 * The QR code dialog: shows its layout and hands each decoded code to onResult, which closes it.
 * Subclasses choose the layout and what a result does.
 */
public class BaseDialogFragment extends DialogFragment implements QrCodec.ResultListener {

	public int getLayoutId() {
		return R.layout.qr_code_dialog;
	}

	public void showDialog(FragmentManager manager, String tag) {
		show(manager, tag);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getLayoutId(), container, false);
	}

	@Override
	public void onDecoded(String result) {
		onResult(result);
	}

	public void onResult(String result) {
		dismiss();
	}
}
