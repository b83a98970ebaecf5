/*
 * Reserves space below list items and paints a divider into it, with optional extra areas above
 * the first item and below the last. getItemOffsets reserves the space and onDrawOver paints it
 * after the children, both using the same position rules. The first item gets topOffset above it,
 * the last gets bottomOffset below it instead of a divider, and other items get a divider unless
 * the filter rejects their position.
 */
package me.brasavel.appkit.views;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vk.core.util.Screen;
import com.renrero.next.mods.DarkMod;

import me.brasavel.appkit.utils.DensityUtils;

public final class ListDividerDecoration extends RecyclerView.ItemDecoration {
	private Drawable dividerDrawable, topDrawable, bottomDrawable;
	private int dividerHeight, topOffset, bottomOffset;
	private boolean useDecoratedBottom;
	/**
	 * When null, every item but the last gets a divider; otherwise only positions the filter
	 * accepts.
	 */
	private ItemFilter filter;

    private int leftInset = 0;
    private int topInset = 0;
    private int rightInset = 0;
    private int bottomInset = 0;

    public ListDividerDecoration(Drawable divider, int height) {
		dividerDrawable = divider;
		dividerHeight = height;
	}

	public ListDividerDecoration(Drawable divider, int height, Drawable top, int topOfs, Drawable bottom, int bottomOfs) {
		this(divider, height);
		topDrawable = top;
		topOffset = topOfs;
		bottomDrawable = bottom;
		bottomOffset = bottomOfs;
	}

	/**
	 * Gives the divider's bottom y: the layout manager's decorated bottom, which includes offsets,
	 * or else the view bottom plus dividerHeight, e.g. bottom 100 and height 1 gives 101, so the
	 * divider spans 100 to 101.
	 */
	private int getBottomEdge(View view, RecyclerView parent) {
		return useDecoratedBottom
				? parent.getLayoutManager().getDecoratedBottom(view)
				: view.getBottom() + dividerHeight;
	}

    public static ListDividerDecoration createDefault(Activity activity) {
        // Wide screens are tablets at least 800dp wide and get no top band; others get an 8dp top
        // band filled with the dark background color when DarkMod is enabled, or -1 otherwise.
        boolean isWideScreen = activity != null
                && Screen.isTablet(activity)
                && activity.getResources().getConfiguration().screenWidthDp >= 800;
        return new ListDividerDecoration(
                new ColorDrawable(0x1E000000),
                Screen.dp(0.5f),
                isWideScreen ? null : new ColorDrawable(DarkMod.isEnabled() ? DarkMod.darkBackgroundColor : -1),
                isWideScreen ? 0 : DensityUtils.dp(8.0f),
                null,
                0
        );
    }

	public final ListDividerDecoration setFilter(ItemFilter filter) {
		this.filter = filter;
		return this;
    }

    // The argument is ignored; the top offset is always cleared.
    public final void resetTopOffset(int offset) {
        topOffset = 0;
    }

    // The argument is ignored; decorated bottom is always enabled.
    public final void setUseDecoratedBottom(boolean decoratedBottom) {
        useDecoratedBottom = true;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        int pos = parent.getChildAdapterPosition(child);
		if(pos==0){
			outRect.top+=topOffset;
		}
		// The last item takes bottomOffset, only when positive, instead of a divider; with a
		// single item, position 0 gets both the top offset and this rule.
		if(pos==parent.getAdapter().getItemCount()-1){
			if(bottomOffset > 0)
				outRect.bottom+=bottomOffset;
		}else if(filter==null || pos<parent.getAdapter().getItemCount() && filter.shouldDecorate(pos)){
			outRect.bottom+=dividerHeight;
		}
	}

	@Override
	public final void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		RecyclerView.LayoutManager manager=parent.getLayoutManager();
		for(int i=0;i<manager.getChildCount();i++){
			View child=manager.getChildAt(i);
			int pos=manager.getPosition(child);
			if(pos==0 && topDrawable!=null){
				// Fills the gap reserved by getItemOffsets, from topOffset above the child's top
				// down to that top.
				topDrawable.setBounds(child.getLeft(), child.getTop()-topOffset, child.getRight(), child.getTop());
				topDrawable.draw(canvas);
			}
			if(pos==parent.getAdapter().getItemCount()-1){
				if(bottomDrawable!=null){
					bottomDrawable.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom()+bottomOffset);
					bottomDrawable.draw(canvas);
				}
			}else if(filter==null || pos<parent.getAdapter().getItemCount() && filter.shouldDecorate(pos)){
				// Spans dividerHeight up from getBottomEdge, across the child's full width.
				dividerDrawable.setBounds(child.getLeft(), getBottomEdge(child, parent)-dividerHeight, child.getRight(), getBottomEdge(child, parent));
				dividerDrawable.draw(canvas);
			}
		}
	}

	public interface ItemFilter{
		public boolean shouldDecorate(int position);
	}
}
