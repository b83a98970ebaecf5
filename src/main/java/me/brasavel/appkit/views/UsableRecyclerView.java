package me.brasavel.appkit.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.renrero.next.ui.LinkedTextView;

/**
 * A RecyclerView whose holders take taps and long presses themselves: a tap on an item runs the holder's onClick() when
 * it is a {@link Clickable} (and, for a {@link DisableableClickable}, while its isEnabled() allows), a long press runs
 * its onLongClick() when it is a {@link LongClickable}.
 * A clickable item, a clickable view inside it (a photo, a counter) or a text's link takes its tap itself.
 */
public class UsableRecyclerView extends RecyclerView {

    /** A holder that handles a tap on its item. */
    public interface Clickable {
        void onClick();
    }

    /** A tappable holder that may refuse taps: isEnabled() false leaves them alone. */
    public interface DisableableClickable extends Clickable {
        boolean isEnabled();
    }

    /** A holder that handles a long press on its item; true when it did. */
    public interface LongClickable {
        boolean onLongClick();
    }

    /** An adapter that pages: onScrolledToLastItem() when the list shows its load-more position (the last one by default). */
    public interface h {
        void onScrolledToLastItem();
    }

    /** Gives the bounds of the selector drawn under a pressed item's view. */
    public interface SelectorBoundsProvider {
        void getSelectorBounds(View view, Rect rect);
    }

    private SelectorBoundsProvider selectorBoundsProvider;
    private boolean drawSelectorOnTop;

    /** The holders of this list. */
    public static class m extends RecyclerView.ViewHolder {
        public m(View itemView) {
            super(itemView);
        }
    }

    /** The lists' adapter: an item may name images (their count and URLs), and the end of the list asks for more. */
    public abstract static class a_2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /** The number of images of the item at position. */
        public int getImageCountForItem(int position) {
            return 0;
        }

        /** The URL of the item's image number image. */
        public String getImageURL(int position, int image) {
            return null;
        }

        /** True when showing this position should load the next page: the last one by default. */
        public boolean isLoadMorePosition(int position) {
            return position >= getItemCount() - 1;
        }
    }

    public UsableRecyclerView(Context context) {
        this(context, null);
    }

    public UsableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UsableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                ViewHolder holder = holderAt(e);
                if (!(holder instanceof Clickable) || holder instanceof DisableableClickable && !((DisableableClickable) holder).isEnabled()) return false;
                ((Clickable) holder).onClick();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                ViewHolder holder = holderAt(e);
                if (holder instanceof LongClickable) ((LongClickable) holder).onLongClick();
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                detector.onTouchEvent(e);
                return false;
            }
        });
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Adapter adapter = getAdapter();
                if (!(adapter instanceof h) || !(adapter instanceof a_2) || getChildCount() == 0) return;
                int last = getChildAdapterPosition(getChildAt(getChildCount() - 1));
                if (last != NO_POSITION && ((a_2) adapter).isLoadMorePosition(last)) ((h) adapter).onScrolledToLastItem();
            }
        });
    }

    public void setSelectorBoundsProvider(SelectorBoundsProvider provider) {
        selectorBoundsProvider = provider;
    }

    /** Whether the selector is drawn over the items' views rather than under them. */
    public void setDrawSelectorOnTop(boolean onTop) {
        drawSelectorOnTop = onTop;
    }

    /** A list view's scroll listener, told of this list's scroll state and of its visible items. */
    public void addListViewScrollListener(final AbsListView.OnScrollListener listener) {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                listener.onScrollStateChanged(null, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int first = getChildCount() == 0 ? 0 : getChildAdapterPosition(getChildAt(0));
                listener.onScroll(null, first, getChildCount(), getAdapter() == null ? 0 : getAdapter().getItemCount());
            }
        });
    }

    private ViewHolder holderAt(MotionEvent e) {
        View child = findChildViewUnder(e.getX(), e.getY());
        return child == null || clickableUnder(child, e.getX() - child.getLeft(), e.getY() - child.getTop()) ? null : getChildViewHolder(child);
    }

    /** Whether view, or a view inside it, takes a tap at the point (in view's coordinates): a clickable one or a text's link. */
    private static boolean clickableUnder(View view, float x, float y) {
        if (view.isClickable() || view instanceof LinkedTextView && ((LinkedTextView) view).spanAt(x, y) != null) return true;
        if (!(view instanceof ViewGroup)) return false;
        ViewGroup group = (ViewGroup) view;
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View inner = group.getChildAt(i);
            if (inner.getVisibility() != VISIBLE || x < inner.getLeft() || x >= inner.getRight() || y < inner.getTop() || y >= inner.getBottom()) continue;
            if (clickableUnder(inner, x - inner.getLeft(), y - inner.getTop())) return true;
        }
        return false;
    }
}
