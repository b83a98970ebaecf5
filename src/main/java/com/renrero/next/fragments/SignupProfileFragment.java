package com.renrero.next.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vk.core.fragments.BaseFragment2;
import com.renrero.next.R;
import com.renrero.next.activities.SignupActivity;
import com.renrero.next.functions.ItemModel;

/**
 * Sign-up's first step: the new account's first and last name and sex. Its input state is 1 once all three
 * are given, 0 before; the sign-up's Next follows it.
 */
public final class SignupProfileFragment extends BaseFragment2
{
	private ItemModel  listener;
	private EditText   firstName;
	private EditText   lastName;
	private RadioGroup sex;

	public final void setNextListener(ItemModel listener)
	{
		this.listener = listener;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Shown again after a later step, the fragment's new views take what was entered before.
		String first = getFirstName(), last = getLastName();
		int chosen = sex == null ? -1 : sex.getCheckedRadioButtonId();
		View view = inflater.inflate(R.layout.signup_profile, container, false);
		firstName = view.findViewById(R.id.signup_first_name);
		lastName = view.findViewById(R.id.signup_last_name);
		sex = view.findViewById(R.id.signup_sex);
		firstName.setText(first);
		lastName.setText(last);
		sex.check(chosen);
		TextWatcher watcher = new TextWatcher()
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
		};
		firstName.addTextChangedListener(watcher);
		lastName.addTextChangedListener(watcher);
		sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				onShown();
			}
		});
		lastName.setOnEditorActionListener(new TextView.OnEditorActionListener()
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
		if(firstName != null && getActivity() instanceof SignupActivity)
			((SignupActivity) getActivity()).getNextEnabledCallback().invoke(getInputState() == 1);
	}

	public final int getInputState()
	{
		return getFirstName().isEmpty() || getLastName().isEmpty() || getSex() == 0 ? 0 : 1;
	}

	public final String getFirstName()
	{
		return firstName == null ? "" : firstName.getText().toString().trim();
	}

	public final String getLastName()
	{
		return lastName == null ? "" : lastName.getText().toString().trim();
	}

	/** 1 female, 2 male, 0 not chosen. */
	public final int getSex()
	{
		int checked = sex == null ? -1 : sex.getCheckedRadioButtonId();
		return checked == R.id.signup_sex_female ? 1 : checked == R.id.signup_sex_male ? 2 : 0;
	}

	/** No city is asked for here. */
	public final String getLocationId()
	{
		return null;
	}

	/** No photo is picked here, so none is uploaded after the sign-up. */
	public final String getPhotoPath()
	{
		return null;
	}

	public final float getCropLeft()
	{
		return 0f;
	}

	public final float getCropTop()
	{
		return 0f;
	}

	public final float getCropRight()
	{
		return 1f;
	}

	public final float getCropBottom()
	{
		return 1f;
	}
}
