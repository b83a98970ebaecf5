package com.renrero.next.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.vk.core.fragments.BaseFragment2;
import com.renrero.next.R;
import com.renrero.next.activities.SignupActivity;
import com.renrero.next.functions.ItemModel;

/**
 * Sign-up's phone step: the number the code is texted to, written with or without spaces, dashes and brackets.
 */
public final class SignupPhoneFragment extends BaseFragment2
{
	private ItemModel listener;
	private EditText  phone;

	public final void setNextListener(ItemModel listener)
	{
		this.listener = listener;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Shown again after a later step, the new view takes the number entered before.
		String entered = getPhone();
		View view = inflater.inflate(R.layout.signup_phone, container, false);
		phone = view.findViewById(R.id.signup_phone_edit);
		phone.setText(entered);
		phone.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s)
			{
				onShown();
			}
		});
		phone.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent)
			{
				if(listener != null) listener.invoke();
				return false;
			}
		});
		onShown();
		return view;
	}

	/** Tells the sign-up whether Next may be pressed. */
	public final void onShown()
	{
		if(phone != null && getActivity() instanceof SignupActivity)
			((SignupActivity) getActivity()).getNextEnabledCallback().invoke(isPhoneValid());
	}

	/** The number as digits, with a leading + when it was written. */
	public final String getPhone()
	{
		return phone == null ? "" : phone.getText().toString().replaceAll("[\\s()-]", "");
	}

	/** 10 to 15 digits, the international form's length. */
	public final boolean isPhoneValid()
	{
		return getPhone().matches("\\+?\\d{10,15}");
	}
}
