package me.brasavel.appkit.c;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The list kit's merge adapter: shows several adapters (or single views) one after another in one list. Each
 * child's view types pass through unchanged, so a type belongs to the child that last reported it.
 */
public class MergeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<RecyclerView.Adapter> adapters = new ArrayList<>();
    private final SparseArray<RecyclerView.Adapter> typeOwners = new SparseArray<>();

    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    /** Appends an adapter. */
    public void addAdapter(RecyclerView.Adapter adapter) {
        adapters.add(adapter);
        adapter.registerAdapterDataObserver(observer);
        notifyDataSetChanged();
    }

    /** Appends a single view as one item. */
    public void addView(final View view) {
        addAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                return System.identityHashCode(view);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
    }

    /** The adapter at the given index. */
    public RecyclerView.Adapter getAdapter(int index) {
        return adapters.get(index);
    }

    /** The number of adapters. */
    public int getAdapterCount() {
        return adapters.size();
    }

    /** The position inside its own adapter of the item at the given position, or -1. */
    public int getLocalPosition(int position) {
        for (RecyclerView.Adapter adapter : adapters) {
            int count = adapter.getItemCount();
            if (position < count) return position;
            position -= count;
        }
        return -1;
    }

    /** The adapter that holds the item at the given position, or null. */
    public RecyclerView.Adapter getAdapterForPosition(int position) {
        for (RecyclerView.Adapter adapter : adapters) {
            int count = adapter.getItemCount();
            if (position < count) return adapter;
            position -= count;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter adapter : adapters) count += adapter.getItemCount();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        RecyclerView.Adapter adapter = getAdapterForPosition(position);
        int type = adapter.getItemViewType(getLocalPosition(position));
        typeOwners.put(type, adapter);
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return typeOwners.get(viewType).onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        getAdapterForPosition(position).onBindViewHolder(holder, getLocalPosition(position));
    }
}
