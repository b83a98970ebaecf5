package com.vk.im.ui.views.image_zhukov;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of images (a post's photos and videos): its adapter makes a cell (GridItemHolder) for each
 * item. One item fills the width at 3:2; with more, the first fills the width at 2:1 and the rest
 * share rows of up to three square cells. Cells a grid lets go are kept in its list's shared
 * AvatarHelper, and other grids of the list take them again.
 */
public class ZhukovLayout extends ViewGroup {

    /** Makes and binds a grid's cells; notifyDataChanged lays the grid out again. */
    public abstract static class Adapter {
        @Nullable
        private ZhukovLayout layout;

        public abstract int getItemCount();

        public abstract int getItemViewType(int position);

        public abstract GridItemHolder createViewHolder(ViewGroup parent, int type);

        public abstract void bindViewHolder(GridItemHolder holder, int position);

        public final void notifyDataChanged() {
            if (layout != null) {
                layout.rebuild();
            }
        }
    }

    private static final int ROW = 3;

    @Nullable
    private Adapter adapter;
    private AvatarHelper pools = new AvatarHelper();
    private final List<GridItemHolder> holders = new ArrayList<>();

    public ZhukovLayout(Context context) {
        super(context);
    }

    public ZhukovLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPools(AvatarHelper pools) {
        this.pools = pools;
    }

    @Nullable
    public Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(@Nullable Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.layout = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.layout = this;
        }
        rebuild();
    }

    /** The view of the item at the position, or null. */
    @Nullable
    public View getItemView(int position) {
        return position >= 0 && position < holders.size() ? holders.get(position).itemView : null;
    }

    private void rebuild() {
        for (GridItemHolder holder : holders) {
            pools.put(holder);
        }
        holders.clear();
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            GridItemHolder holder = pools.take(type);
            if (holder == null) {
                holder = adapter.createViewHolder(this, type);
            }
            adapter.bindViewHolder(holder, i);
            holders.add(holder);
            addView(holder.itemView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int height = 0;
        for (int i = 0; i < count; i++) {
            int[] cell = cell(i, count, width);
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell[2], MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cell[3], MeasureSpec.EXACTLY));
            height = Math.max(height, cell[1] + cell[3]);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int width = r - l;
        for (int i = 0; i < count; i++) {
            int[] cell = cell(i, count, width);
            getChildAt(i).layout(cell[0], cell[1], cell[0] + cell[2], cell[1] + cell[3]);
        }
    }

    /** The cell of an item: left, top, width and height. */
    private static int[] cell(int index, int count, int width) {
        if (count == 1) {
            return new int[]{0, 0, width, width * 2 / 3};
        }
        int firstHeight = width / 2;
        if (index == 0) {
            return new int[]{0, 0, width, firstHeight};
        }
        int rest = index - 1;
        int row = rest / ROW;
        int inRow = Math.min(ROW, count - 1 - row * ROW);
        int column = rest % ROW;
        int size = width / inRow;
        return new int[]{column * size, firstHeight + row * (width / ROW), size, width / ROW};
    }
}
