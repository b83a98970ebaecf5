/*
 * A generic view holder. It caches its child views once in a ViewSequence supplied by a
 * ViewBinder, and passes clicks on with the item and position last bound. ViewHolderBuilder
 * collects the layout resource, the binder, and click and long-click listeners keyed by view id in
 * SparseArrays, then inflates the layout and builds the holder. The constructor makes the holder
 * the listener of each keyed view, with View.NO_ID meaning the root, and then asks the binder for
 * the view sequence. Each bind stores the item and position and rewinds the sequence, so the
 * binder reads the views in the order it added them.
 */
package com.vk.music.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.brasavel.appkit.views.UsableRecyclerView;

@Deprecated
public final class ItemViewHolder<Item> extends UsableRecyclerView.m implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Unlike ClickListener, it receives no view, item or position.
     */
    public interface LongClickListener<Item> {
        boolean onLongClick();
    }

    public interface ClickListener<Item> {
        void onClick(@NonNull View view, @NonNull Item item, int index);
    }

    /**
     * createViewSequence runs once per holder. bind must call next() in the same order the views
     * were added, because the sequence is only rewound, never searched.
     */
    public interface ViewBinder<Item> {
        @NonNull
        ViewSequence createViewSequence(@NonNull View itemView);
        void bind(@NonNull ViewSequence viewSequence, @NonNull Item item, int index);
    }

    public static final class ViewHolderBuilder<Item> {
        private ViewBinder<Item> binder;
        private SparseArray<ClickListener<Item>> clickListeners;
        private SparseArray<LongClickListener<Item>> longClickListeners;
        private int layoutRes;

        public ViewHolderBuilder<Item> layoutRes(@LayoutRes int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        /**
         * Registering the same id again replaces the earlier listener. The array is created only
         * when the first listener arrives.
         */
        public ViewHolderBuilder<Item> clickListener(@IdRes int viewId, ClickListener<Item> listener) {
            if (clickListeners == null) {
                clickListeners = new SparseArray<>();
            }

            clickListeners.put(viewId, listener);
            return this;
        }

        public ViewHolderBuilder<Item> longClickListener(@IdRes int viewId, LongClickListener<Item> listener) {
            if (longClickListeners == null) {
                longClickListeners = new SparseArray<>();
            }

            longClickListeners.put(viewId, listener);
            return this;
        }

        public ViewHolderBuilder<Item> binder(ViewBinder<Item> binder) {
            this.binder = binder;
            return this;
        }

        /**
         * Checks run only here, at holder creation. A layout of 0 counts as unset, and both
         * failures throw NullPointerException.
         */
        final ItemViewHolder<Item> createViewHolder(
                @NonNull LayoutInflater inflater,
                @NonNull ViewGroup parent
        ) {
            if (layoutRes == 0) {
                throw new NullPointerException("layout must not be 0");
            }

            if (binder == null) {
                throw new NullPointerException("binder must not be null");
            }

            // Inflated with attachToRoot false because RecyclerView adds the item view to the
            // parent itself.
            View itemView = inflater.inflate(layoutRes, parent, false);
            return new ItemViewHolder<>(itemView, binder, clickListeners, longClickListeners);
        }
    }

    /**
     * Null and -1 until the first bind. Until then, clicks are ignored and rebind does nothing.
     */
    private Item item = null;
    private int position = -1;

    private final ViewSequence views;
    private final ViewBinder<Item> binder;
    private final SparseArray<ClickListener<Item>> clickListeners;
    private final SparseArray<LongClickListener<Item>> longClickListeners;

    public ItemViewHolder(
            View itemView,
            ViewBinder<Item> binder,
            SparseArray<ClickListener<Item>> clickListeners,
            SparseArray<LongClickListener<Item>> longClickListeners
    ) {
        super(itemView);
        this.binder = binder;

        this.clickListeners = clickListeners;
        if (clickListeners != null) {
            for (int i = 0; i < clickListeners.size(); i++) {
                int viewId = clickListeners.keyAt(i);
                // NO_ID maps to the item view itself. An id that is not found in the layout is
                // skipped, and its listener is never triggered.
                View view = viewId == View.NO_ID ? itemView : itemView.findViewById(viewId);
                if (view != null) {
                    view.setOnClickListener(this);
                }
            }
        }

        this.longClickListeners = longClickListeners;
        if (longClickListeners != null) {
            for (int i = 0; i < longClickListeners.size(); i++) {
                int viewId = longClickListeners.keyAt(i);
                View view = viewId == View.NO_ID ? itemView : itemView.findViewById(viewId);
                if (view != null) {
                    view.setOnLongClickListener(this);
                }
            }
        }

        // The sequence is built once, after the listeners are attached, and is reused on every
        // bind.
        this.views = binder.createViewSequence(itemView);
    }

    /**
     * Rebinds a new item at the position from the last bind, for example to refresh one row in
     * place.
     */
    public final void rebind(@NonNull Item item) {
        if (position != -1) {
            bind(item, position);
        }
    }

    @CallSuper
    public final void bind(@NonNull Item item, int position) {
        this.item = item;
        this.position = position;

        // reset rewinds the sequence, so the binder's first next() returns the first view again.
        binder.bind(views.reset(), item, position);
    }

    @Override
    public final void onClick(View view) {
        if (clickListeners != null && item != null) {
            // Looks up the clicked view's id and falls back to the NO_ID listener. For example,
            // with listeners at R.id.x and NO_ID, a click on x uses x's listener, and a click on
            // the root uses the NO_ID listener.
            clickListeners.get(view.getId(), clickListeners.get(View.NO_ID)).onClick(view, item, position);
        }
    }

    @Override
    public final boolean onLongClick(View view) {
        if (longClickListeners != null && item != null) {
            // Uses the same id lookup with NO_ID fallback, and returns the listener's result as
            // the consumed flag.
            return longClickListeners.get(view.getId(), longClickListeners.get(View.NO_ID)).onLongClick();
        }

        return false;
    }
}
