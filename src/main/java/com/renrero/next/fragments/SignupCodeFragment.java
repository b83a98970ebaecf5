/*
 * Holds sign-up's code step: shows which phone the code went to, reads the typed code and reports
 * key actions and resend taps to listeners the host sets. While a code is being typed, Next on the
 * sign-up screen is enabled only when the field is not empty. getCode may be called at any time
 * and gives an empty string while no view exists.
 */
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
import com.vk.core.util.ToastUtils;
import com.renrero.next.R;
import com.renrero.next.activities.SignupActivity;
import com.renrero.next.functions.ItemModel;

/**
 * Sign-up's code step: the code texted to the phone, and a button that has it sent again.
 */
public final class SignupCodeFragment extends BaseFragment2
{
	/** Has the code sent again (by a call when voice is set); the callback runs once it was. */
	public interface ResendListener
	{
		void onResend(boolean voice, Runnable callback);
	}

	/**
	 * Called when the keyboard's action key is pressed in the code field.
	 */
	private ItemModel      listener;
	private ResendListener resendListener;
	private EditText       code;

	public static SignupCodeFragment newInstance(String phone, boolean useLibVerify)
	{
		SignupCodeFragment fragment = new SignupCodeFragment();
		Bundle args = new Bundle();
		// Shown in the info text as the number the code was sent to.
		args.putString("phone", phone);
		args.putBoolean("libverify", useLibVerify);
		fragment.setArguments(args);
		return fragment;
	}

	public final void setNextListener(ItemModel listener)
	{
		this.listener = listener;
	}

	public final void setResendListener(ResendListener resendListener)
	{
		this.resendListener = resendListener;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.signup_code, container, false);
		((TextView) view.findViewById(R.id.signup_code_info)).setText(getString(R.string.signup_code_sent, getArguments().getString("phone")));
		code = view.findViewById(R.id.signup_code_edit);
		code.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Only a SignupActivity host is told; any other host gets no Next updates.
				if(getActivity() instanceof SignupActivity)
					((SignupActivity) getActivity()).getNextEnabledCallback().invoke(s.length() > 0);
			}
		});
		code.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent)
			{
				if(listener != null) listener.invoke();
				// False means the action is not consumed, so the field's default action handling
				// still runs.
				return false;
			}
		});
		view.findViewById(R.id.signup_code_resend).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A tap always asks for a text rather than a call, and the toast is shown only
				// once the listener runs the callback.
				if(resendListener != null) resendListener.onResend(false, new Runnable()
				{
					@Override
					public void run()
					{
						ToastUtils.show(R.string.signup_code_resent);
					}
				});
			}
		});
		return view;
	}

	public final String getCode()
	{
		// Surrounding spaces are dropped, so "  1234 " gives "1234".
		return code == null ? "" : code.getText().toString().trim();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Cleared so getCode returns "" instead of reading a field from a view that is gone.
		code = null;
	}
}
