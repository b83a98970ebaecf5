/*
 * A RecyclerView adapter with a single view type that keeps its own list of items and leaves view
 * creation and binding to ItemViewHolder. The Builder gathers a layout, a binder and click
 * listeners into a lazily created ItemViewHolder.ViewHolderBuilder, plus an optional id provider
 * and a view type. build hands all of these to the adapter. Every listener set through this
 * Builder is keyed with View.NO_ID, so it is attached to the whole item view rather than to a
 * child. setItems replaces the contents and triggers a full refresh; binding casts each holder
 * back to ItemViewHolder and passes it the item at its position.
 */
package com.vk.music.view.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.brasavel.appkit.views.UsableRecyclerView;

/**
 * Адаптер, избавляющий от необходимости создавать
 * класс-наследник {@link RecyclerView.Adapter} для простых
 * случаев (где не требуются multiview или сложная логика).
 */
@Deprecated
public final class ItemAdapter<Item> extends UsableRecyclerView.a_2 {

    /**
     * The setters can be called in any order and each returns the builder for chaining. Only the
     * view type and the id provider are stored directly; everything else goes to the holder
     * builder.
     */
    public static final class Builder<Item> {
        private final LayoutInflater inflater;
        private ItemViewHolder.ViewHolderBuilder<Item> viewHolderBuilder;
        private IdProvider<Item> idProvider;
        private int viewType;

        public Builder(@NonNull LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Created on first use, so whichever setter runs first creates it. A builder with no
         * layout, binder or listener call leaves it null, and build throws.
         */
        private ItemViewHolder.ViewHolderBuilder<Item> ensureViewHolderBuilder() {
            if (viewHolderBuilder == null) {
                viewHolderBuilder = new ItemViewHolder.ViewHolderBuilder<>();
            }

            return viewHolderBuilder;
        }

        public Builder<Item> layoutRes(@LayoutRes int layout) {
            ensureViewHolderBuilder().layoutRes(layout);
            return this;
        }

        public Builder<Item> binder(ItemViewHolder.ViewBinder<Item> binder) {
            ensureViewHolderBuilder().binder(binder);
            return this;
        }

        public Builder<Item> idProvider(IdProvider<Item> provider) {
            idProvider = provider;
            return this;
        }

        public Builder<Item> clickListener(ItemViewHolder.ClickListener<Item> listener) {
            // View.NO_ID as the key makes ItemViewHolder attach this listener to the root item
            // view.
            ensureViewHolderBuilder().clickListener(View.NO_ID, listener);
            return this;
        }

        public Builder<Item> longClickListener(ItemViewHolder.LongClickListener<Item> listener) {
            ensureViewHolderBuilder().longClickListener(View.NO_ID, listener);
            return this;
        }

        public Builder<Item> viewType(int viewType) {
            this.viewType = viewType;
            return this;
        }

        /**
         * Only the case where no holder setter was called fails here. A missing layout or binder
         * is reported later by createViewHolder, when the first holder is created.
         */
        public ItemAdapter<Item> build() {
            if (viewHolderBuilder == null) {
                throw new NullPointerException("viewHolderBuilder must not be null");
            }
            //noinspection ConstantConditions
            return new ItemAdapter<>(inflater, viewHolderBuilder, idProvider, viewType);
        }
    }

    /**
     * The adapter's own list. Callers pass a collection whose elements are copied in, and later
     * changes to that collection are not seen.
     */
    private final List<Item> items = new ArrayList<>();
    private final LayoutInflater inflater;
    private final ItemViewHolder.ViewHolderBuilder<Item> viewHolderFactory;
    private final IdProvider<Item> idProvider;
    private final int viewType;

    public ItemAdapter(
            LayoutInflater inflater,
            ItemViewHolder.ViewHolderBuilder<Item> viewHolderFactory,
            IdProvider<Item> idProvider,
            int viewType
    ) {
        this.inflater = inflater;
        this.viewHolderFactory = viewHolderFactory;
        this.idProvider = idProvider;
        this.viewType = viewType;
    }

    /**
     * Null acts like an empty collection: setItems(null) clears the list, and getItemCount then
     * returns 0.
     */
    public final void setItems(@Nullable Collection<Item> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * With no id provider, every position reports id 0.
     */
    @Override
    public final long getItemId(int position) {
        IdProvider<Item> idProvider = this.idProvider;
        if (idProvider == null) {
            return 0L;
        } else {
            return idProvider.getId(items.get(position));
        }
    }

    /**
     * Every position has the same type, so onCreateViewHolder ignores its viewType argument.
     */
    @Override
    public final int getItemViewType(int position) {
        return viewType;
    }

    /**
     * The cast holds because onCreateViewHolder only ever returns holders made by the
     * ItemViewHolder builder.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //noinspection unchecked
        ((ItemViewHolder<Item>) holder).bind(items.get(position), position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewHolderFactory.createViewHolder(inflater, parent);
    }
}
