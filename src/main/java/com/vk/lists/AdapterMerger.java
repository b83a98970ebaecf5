/*
 * Keeps the child adapters in order, with one data observer per adapter at the same index, and
 * works out every merged position on demand. An adapter's offset is the sum of the item counts
 * before it, so each lookup walks the list and uses the counts of that moment. A merged view type
 * is an index into two parallel lists of owning adapter and local type, and a pair is added the
 * first time it is seen. View holders are created, attached and detached through that owner, and
 * bound by the adapter that owns the position.
 */
package com.vk.lists;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows several adapters one after another in one list: positions, view types and stable ids are mapped to the
 * adapter that owns them, and each adapter's changes reach the list at its offset.
 */
public class AdapterMerger extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<RecyclerView.Adapter> adapters = new ArrayList<>();
    /** The global view types, each a pair of an adapter and its own view type. */
    private final List<RecyclerView.Adapter> typeAdapters = new ArrayList<>();
    /**
     * Holds the local view type for the same index in typeAdapters; the two lists grow together.
     */
    private final List<Integer> typeValues = new ArrayList<>();
    /**
     * Index-aligned with adapters, so removeAllAdapters can unregister each adapter's own
     * observer.
     */
    private final List<RecyclerView.AdapterDataObserver> observers = new ArrayList<>();

    public static AdapterMerger of(RecyclerView.Adapter... adapters) {
        return merge(adapters);
    }

    public static AdapterMerger merge(RecyclerView.Adapter... adapters) {
        AdapterMerger merger = new AdapterMerger();
        for (RecyclerView.Adapter adapter : adapters) {
            // Adapters are appended in argument order, so the first argument's rows come first in
            // the list.
            merger.addAdapter(adapter);
        }
        return merger;
    }

    public void addAdapter(final RecyclerView.Adapter adapter) {
        insertAdapter(adapters.size(), adapter);
    }

    /** The adapter's place among the merged ones, or -1. */
    public int indexOfAdapter(RecyclerView.Adapter adapter) {
        return adapters.indexOf(adapter);
    }

    @SuppressWarnings("unchecked")
    public void insertAdapter(int index, final RecyclerView.Adapter adapter) {
        // Inserting in the middle moves the offset of every later adapter; the observers look the
        // offset up per event, so they follow that move.
        adapters.add(index, adapter);
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // A full change is passed on for the whole merged list, because this adapter's
                // count may have changed and moved every later row.
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(getOffset(adapter) + start, count);
            }

            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                notifyItemRangeChanged(getOffset(adapter) + start, count, payload);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(getOffset(adapter) + start, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(getOffset(adapter) + start, count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                int offset = getOffset(adapter);
                // Each item is reported as its own move: with offset 10, from 2, to 5 and count 2,
                // the list hears 12 to 15 and then 13 to 16.
                for (int i = 0; i < count; i++) {
                    notifyItemMoved(offset + from + i, offset + to + i);
                }
            }
        };
        observers.add(index, observer);
        adapter.registerAdapterDataObserver(observer);
        // Every row after the insertion point has a new position, so the whole list is told it
        // changed.
        notifyDataSetChanged();
    }

    /** Drops every adapter, so that the list can be put together again. */
    @SuppressWarnings("unchecked")
    public void removeAllAdapters() {
        for (int i = 0; i < adapters.size(); i++) {
            adapters.get(i).unregisterAdapterDataObserver(observers.get(i));
        }
        adapters.clear();
        observers.clear();
        notifyDataSetChanged();
    }

    /** The global position of the adapter's first row. */
    public int getOffset(RecyclerView.Adapter adapter) {
        // With counts 3 and 4, the second adapter's offset is 3; an adapter that is not merged
        // yields -1.
        int offset = 0;
        for (RecyclerView.Adapter a : adapters) {
            if (a == adapter) {
                return offset;
            }
            offset += a.getItemCount();
        }
        return -1;
    }

    private int adapterIndexAt(int position) {
        // Subtracts each adapter's count until the position falls inside one: with counts 3 and 4,
        // position 5 leaves 2 after the first adapter and lands in adapter 1.
        for (int i = 0; i < adapters.size(); i++) {
            int count = adapters.get(i).getItemCount();
            if (position < count) {
                return i;
            }
            position -= count;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter a : adapters) {
            count += a.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        RecyclerView.Adapter adapter = adapters.get(adapterIndexAt(position));
        int type = adapter.getItemViewType(position - getOffset(adapter));
        // The pair is looked up first, so a pair keeps its merged type; if adapters A and B both
        // use type 0, whichever is asked first gets 0 and the other 1.
        for (int i = 0; i < typeAdapters.size(); i++) {
            if (typeAdapters.get(i) == adapter && typeValues.get(i) == type) {
                return i;
            }
        }
        typeAdapters.add(adapter);
        typeValues.add(type);
        return typeAdapters.size() - 1;
    }

    /** The id of the owning adapter's row, apart from the same id in the other adapters. */
    @Override
    public long getItemId(int position) {
        int index = adapterIndexAt(position);
        RecyclerView.Adapter adapter = adapters.get(index);
        // With adapter index 2 and a local id of 5, the merged id is 5 * 31 + 2 = 157.
        return adapter.getItemId(position - getOffset(adapter)) * 31 + index;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is an index handed out by getItemViewType, which maps back to the owning
        // adapter and its own type.
        return typeAdapters.get(viewType).onCreateViewHolder(parent, typeValues.get(viewType));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // The holder carries its merged view type, which names the adapter that created it.
        typeAdapters.get(holder.getItemViewType()).onViewAttachedToWindow(holder);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        typeAdapters.get(holder.getItemViewType()).onViewDetachedFromWindow(holder);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerView.Adapter adapter = adapters.get(adapterIndexAt(position));
        // The owner binds with its local position, the merged position minus its offset.
        adapter.onBindViewHolder(holder, position - getOffset(adapter));
    }
}
