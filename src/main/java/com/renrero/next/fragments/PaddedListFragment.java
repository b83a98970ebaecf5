/*
 * Base for lists that centre their content on wide screens with side padding and switch how the
 * divider decoration is built. refreshDecoration swaps in a new DividerItemDecoration and padding
 * based on screenWidth. It runs after the view is created and on each configuration change, after
 * updateConfiguration, which also runs on attach.
 */
package com.renrero.next.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.renrero.next.R;
import com.renrero.next.ui.DividerItemDecoration;
import me.brasavel.appkit.c.ViewHelper;

public abstract class PaddedListFragment<T> extends BaseListFragment<T>{

	public PaddedListFragment(int layout){
		super(layout);
	}

	// The arguments are ignored; the market layout is always used
	public PaddedListFragment(int layout, int perPage){
		super(R.layout.market_fragment, 24);
	}

	private DividerItemDecoration itemDecoration;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		recyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		refreshDecoration();
	}

	protected final void refreshDecoration() {
		// The previous decoration is removed first so repeated calls, such as on rotation, don't
		// stack decorations.
		recyclerView.removeItemDecoration(itemDecoration);
		// At 924 or more the layout counts as large, and the decoration is created with the
		// opposite flag.
		boolean large = screenWidth >= 924;
		DividerItemDecoration dec = new DividerItemDecoration(recyclerView, !large);
		dec.setOffsets(ViewHelper.dp(2.0F), ViewHelper.dp(3.0F), ViewHelper.dp(8.0F), 0);
		// Extra width above 924 is split between both sides, at least 16. For example, screenWidth of 1024
		// gives ViewHelper.dp(50), and 950 gives ViewHelper.dp(16).
		int pad = large ? ViewHelper.dp(Math.max(16, (screenWidth - 924)/2)) : 0;
		recyclerView.setPadding(pad, 0, pad, 0);
		itemDecoration = dec;
		recyclerView.addItemDecoration(dec);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		updateConfiguration();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateConfiguration();
		refreshDecoration();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropped with the view, so a recreated view doesn't try to remove a decoration that
		// belonged to the old one.
		itemDecoration = null;
	}
}
