/*
 * Adapts a list of Item records for a UsableRecyclerView and hands each Item's payload to the
 * BaseViewHolder bound at that row. The mutating methods edit the adapter's own items list and
 * follow each edit with the matching RecyclerView change notice, so only the affected rows are
 * redrawn. setItems instead replaces the whole list and redraws everything. Items can only be
 * built through the static factories, because both constructors are private.
 */
package com.renrero.next.ui.holder;

import android.support.v7.widget.RecyclerView;

import com.renrero.next.ui.recyclerview.SpanSizeLookup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.brasavel.appkit.views.UsableRecyclerView;

/**
 * Rows come from getItems(); each Item's type is the view type and its flags are what getSpanSize
 * reports.
 */
public abstract class ItemAdapter
        extends UsableRecyclerView.a_2
        implements SpanSizeLookup {
    /**
     * Public and reassignable. setItems stores the caller's list reference itself, so later edits
     * the caller makes to that list change the rows without any notice being sent.
     */
    public List<Item> items = new ArrayList<>();
    /**
     * Fixed at construction. When it is non-null, it replaces the own list as the row source.
     */
    public final ItemProvider itemSource;

    public ItemAdapter(){
        super();
        this.itemSource=null;
    }

    public ItemAdapter(ItemProvider source){
        super();
        this.itemSource=source;
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItems().get(position).type;
    }

    @Override
    public final int getSpanSize(int position) {
        return getItems().get(position).flags;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((BaseViewHolder) viewHolder, position);
    }
    @SuppressWarnings("unchecked")
    public void bindItem(BaseViewHolder viewHolder, int position) {
        // The holder receives the payload with no type check, so each Item's type must map to a
        // holder that accepts that payload.
        viewHolder.bindItem(getItems().get(position).payload);
    }

    public final void replaceItem(Item oldItem, Item newItem) {
        // Item does not override equals, so this finds the same instance, not an Item with equal
        // fields. An unknown item leaves the list and the view untouched.
        int index = items.indexOf(oldItem);
        if (index < 0 || index >= items.size())
            return;
        items.set(index, newItem);
        notifyItemChanged(index);
    }

    public final void addItems(Collection<Item> collection, boolean animated) {
        // start is read before the add: with 3 rows and 2 new items, rows 3 and 4 are reported as
        // inserted.
        int start = items.size();
        items.addAll(collection);
        notifyItemRangeInserted(start, collection.size());
    }

    public final void setItems(List<Item> list) {
        // A null argument becomes a new empty list, so the own list is never null.
        items = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    public final void clearItems(boolean animated) {
        // The count is read before clear(), because afterwards size() is 0 and the removal notice
        // would cover no rows.
        int count = items.size();
        items.clear();
        notifyItemRangeRemoved(0, count);
    }

    // Items come from the provider when one is set, otherwise from the local list
    protected final List<Item> getItems() {
        return itemSource == null ? items : itemSource.getItems();
    }

    public interface ItemProvider{
        List<Item> getItems();
    }

    public static final class Item {
        public final int type;
        public final Object payload;
        /**
         * getSpanSize reads this as the row's span. ofFlag1, ofFlag2, ofFlag4 and ofFlag6 set it
         * to that number, and of() leaves it at 0.
         */
        public int flags;

        private Item(int type, Object payload) {
            this(type, payload, 0);
        }

        private Item(int type, Object payload, int flags) {
            this.type = type;
            this.payload = payload;
            this.flags = flags;
        }

        public static Item ofFlag1(int type, Object payload) {
            return new Item(type, payload, 1);
        }

        public static Item of(int type, Object payload) {
            return new Item(type, payload);
        }


        public static Item ofFlag2(int type, Object payload) {
            return new Item(type, payload, 2);
        }

        public static Item ofFlag4(int type, Object payload) {
            return new Item(type, payload, 4);
        }

        public static Item ofFlag6(int type, Object payload) {
            return new Item(type, payload, 6);
        }
    }


}
