/*
 * Shows a signup step where the user types a password, with an info line holding a randomly
 * generated example password whose text after the colon is set in medium font and blue.
 * onCreateView inflates the layout, redraws the top block's background, sends the field's keyboard
 * action to the listener given through setNextListener, and queues focus and soft-keyboard
 * display. getPassword reads the field through rootView, which is set only between onCreateView
 * and onDestroyView.
 */
package com.renrero.next.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.vk.core.fragments.BaseFragment2;
import com.vk.core.ui.Font;
import com.vk.core.util.Screen;
import com.renrero.next.R;
import com.renrero.next.functions.ItemModel;
import com.renrero.next.ui.drawables.DividerDrawable;

import java.math.BigInteger;
import java.security.SecureRandom;

import me.brasavel.appkit.c.ViewHelper;

public final class SignupPasswordFragment extends BaseFragment2
{
	/**
	 * Its invoke() runs on every editor action from the password field; while null, such actions
	 * do nothing here.
	 */
	private ItemModel        listener;
	private View             rootView;
	/**
	 * Comes from the "init_time" bundle entry when the fragment is recreated, otherwise from the
	 * current time at creation.
	 */
	private long             initTime;
	private SecureRandom     random = new SecureRandom();
	private String           infoText;

	public final void setNextListener(ItemModel listener)
	{
		this.listener = listener;
	}

	public final String getPassword()
	{
		return ((TextView) rootView.findViewById(R.id.signup_pass_edit)).getText().toString();
	}


	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null)
		{
			initTime = savedInstanceState.getLong("init_time");
		}
		else
		{
			initTime = System.currentTimeMillis();
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// Inflated without a parent; the example password below is 40 random bits written in base
		// 32, so it is at most eight characters drawn from 0-9 and a-v.
		rootView = inflater.inflate(R.layout.signup_password, null);
		((TextView) rootView.findViewById(R.id.signup_text_info_2)).setText(getString(R.string.signup_example_pass, new BigInteger(40, random).toString(32)));
		View topBlock = rootView.findViewById(R.id.top_block);
		// Setting a background can replace a view's padding with the drawable's own, so the
		// original padding is captured here and put back right after.
		int topPadL = topBlock.getPaddingLeft(), topPadT = topBlock.getPaddingTop(), topPadR = topBlock.getPaddingRight(), topPadB = topBlock.getPaddingBottom();
		Drawable divider = new DividerDrawable(0xFFFFFFFF, ViewHelper.dp(2f), !Screen.isTablet(inflater.getContext()));
		topBlock.setBackgroundDrawable(divider);
		topBlock.setPadding(topPadL, topPadT, topPadR, topPadB);
		if(infoText != null)
			((TextView) rootView.findViewById(R.id.signup_text_info_1)).setText(infoText);

		rootView.findViewById(R.id.signup_pass_edit).requestFocus();
		((EditText) rootView.findViewById(R.id.signup_pass_edit)).setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent)
			{
				if(listener != null) listener.invoke();
				// Returning false leaves the action unconsumed, so the platform's default handling
				// still runs after the listener.
				return false;
			}
		});

		// Highlight the example password that follows the colon
		TextView infoTextView = (TextView) rootView.findViewById(R.id.signup_text_info_2);
		String infoTextHardcoded = infoTextView.getText().toString();
		// If there is no colon, indexOf gives -1, so the start is 0 and nothing is styled; for
		// "Example: k3v9" the colon is at 7, so styling starts at 8.
		int newStringStartPosition = infoTextHardcoded.indexOf(":") + 1;
		if(newStringStartPosition > 0 && newStringStartPosition < infoTextHardcoded.length())
		{
			String partWithoutColor = infoTextHardcoded.substring(0, newStringStartPosition);
			SpannableStringBuilder finalStringBuilder = new SpannableStringBuilder(partWithoutColor);
			Spannable finalSpannable = Spannable.Factory.getInstance().newSpannable(infoTextHardcoded.substring(newStringStartPosition, infoTextHardcoded.length()));
			finalSpannable.setSpan(new Font.FontSpan(Font.Medium), 0, finalSpannable.length(), 0);
			int color = getResources().getColor(R.color.text_blue);
			finalSpannable.setSpan(new ForegroundColorSpan(color), 0, finalSpannable.length(), 0);
			finalStringBuilder.append(finalSpannable);
			infoTextView.setText(finalStringBuilder);
		}

		// Runs after the view is attached; by then the fragment may be detached or its view gone,
		// hence the checks.
		rootView.post(new Runnable() {
			@Override
			public void run() 
			{
				if(getActivity() != null && rootView != null)
				{
					rootView.findViewById(R.id.signup_pass_edit).requestFocus();
					((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(rootView.findViewById(R.id.signup_pass_edit), 0);
				}
			}
		});
		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// After this, getPassword and the posted focus task find no view.
		rootView = null;
	}
}
