package com.renrero.next.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.core.fragments.BaseFragment;
import com.renrero.next.R;

import me.brasavel.appkit.c.ViewHelper;

/**
 * The votes balance screen, opened when a gift costs more votes than the balance holds
 * ("requiredBalance"). Stand-in: votes are bought through the app store's billing, which is not
 * here, so the screen only tells how many votes are needed.
 */
public class ProfileFragment2 extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int required = getArguments().getInt("requiredBalance");
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        text.setPadding(ViewHelper.dp(16), ViewHelper.dp(16), ViewHelper.dp(16), ViewHelper.dp(16));
        text.setText(getString(R.string.gifts_votes_needed, getResources().getQuantityString(R.plurals.balance_votes, required, required)));
        return text;
    }
}
