/*
 * Puts a fixed gap before every RecyclerView item except the one at layout position 0, which gets
 * 0 instead. Horizontally the gap goes on the left, or on the right under a right-to-left layout;
 * vertically it goes on top; the one-argument constructor picks horizontal.
 */
package com.vk.lists.spacing;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingDecoration extends RecyclerView.ItemDecoration
{
	private final int spacing;
	protected final boolean horizontal;

	public SpacingDecoration(final int spacing)
	{
		this.spacing = spacing;
		this.horizontal = true;
	}

	public SpacingDecoration(final int spacing, boolean isHorizontal)
	{
		this.spacing = spacing;
		this.horizontal = isHorizontal;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		// The direction comes from the item view's resource configuration, not from the
		// RecyclerView itself.
		final boolean isRtl = view.getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
		if(horizontal)
		{
			if(parent.getChildLayoutPosition(view) > 0)
			{
				if(isRtl)
					outRect.right = spacing;
				else
					outRect.left = spacing;
			}
			else
			{
				if(isRtl)
					outRect.right = 0;
				else
					outRect.left = 0;
			}
		}
		else
		{
			if(parent.getChildLayoutPosition(view) > 0)
				outRect.top = spacing;
			else
				outRect.top = 0;
		}

	}
}
