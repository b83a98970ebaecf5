/*
 * Extends the between-item gap from SpacingDecoration with an outer margin on the list ends: the
 * item at position 0 gets spacing on its leading side (left or top) and the last adapter item gets
 * it on its trailing side (right or bottom).
 */
package com.vk.lists.spacing;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class EdgeSpacingDecoration extends SpacingDecoration
{
	private final int spacing;

	public EdgeSpacingDecoration(final int itemSpacing, final int spacing)
	{
		super(itemSpacing, false);
		this.spacing = spacing;
	}

	public EdgeSpacingDecoration(final int itemSpacing, final int spacing, boolean horizontal)
	{
		super(itemSpacing, horizontal);
		this.spacing = spacing;
	}

	@Override
	public final void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state)
	{
		// The parent runs first so these edge values overwrite what it wrote, such as the 0 it
		// gives position 0; a one-item list only takes the first branch.
		super.getItemOffsets(outRect, view, parent, state);
		int position = parent.getChildLayoutPosition(view);
		if(position == 0)
		{
			if(horizontal)
				outRect.left = spacing;
			else
				outRect.top = spacing;
		}
		else if(position == parent.getAdapter().getItemCount() - 1)
		{
			if(horizontal)
				outRect.right = spacing;
			else
				outRect.bottom = spacing;
		}
	}
}
