package me.brasavel.appkit.c;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The list kit's merge adapter: shows the adapters (or single views) added with a(...) one after another in one list.
 * g(position) is the adapter that holds a position, e(position) the position within it; e() counts the adapters and
 * d(index) gives one of them.
 */
public class b extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<RecyclerView.Adapter> adapters = new ArrayList<>();
    /** Each merged view type (its index here) stands for a child adapter's own view type. */
    private final List<RecyclerView.Adapter> typeAdapters = new ArrayList<>();
    private final List<Integer> typeChildTypes = new ArrayList<>();

    public void a(RecyclerView.Adapter adapter) {
        adapters.add(adapter);
        adapter.registerAdapterDataObserver(new ChildObserver(adapter));
        notifyDataSetChanged();
    }

    /** Adds a single view as an item of its own. */
    public void a(final View view) {
        a(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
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

    public int e() {
        return adapters.size();
    }

    public RecyclerView.Adapter d(int index) {
        return adapters.get(index);
    }

    /** The adapter holding the position, or null past the end. */
    public RecyclerView.Adapter g(int position) {
        for (RecyclerView.Adapter adapter : adapters) {
            if (position < adapter.getItemCount()) return adapter;
            position -= adapter.getItemCount();
        }
        return null;
    }

    /** The position within the adapter that holds it. */
    public int e(int position) {
        for (RecyclerView.Adapter adapter : adapters) {
            if (position < adapter.getItemCount()) return position;
            position -= adapter.getItemCount();
        }
        return -1;
    }

    private int offsetOf(RecyclerView.Adapter child) {
        int offset = 0;
        for (RecyclerView.Adapter adapter : adapters) {
            if (adapter == child) break;
            offset += adapter.getItemCount();
        }
        return offset;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter adapter : adapters) count += adapter.getItemCount();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        RecyclerView.Adapter adapter = g(position);
        int childType = adapter.getItemViewType(e(position));
        for (int i = 0; i < typeAdapters.size(); i++) {
            if (typeAdapters.get(i) == adapter && typeChildTypes.get(i) == childType) return i;
        }
        typeAdapters.add(adapter);
        typeChildTypes.add(childType);
        return typeAdapters.size() - 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return typeAdapters.get(viewType).onCreateViewHolder(parent, typeChildTypes.get(viewType));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        g(position).onBindViewHolder(holder, e(position));
    }

    /** Passes a child's changes on at its place in the merged list. */
    private final class ChildObserver extends RecyclerView.AdapterDataObserver {
        private final RecyclerView.Adapter child;

        ChildObserver(RecyclerView.Adapter child) {
            this.child = child;
        }

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(offsetOf(child) + positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(offsetOf(child) + positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(offsetOf(child) + positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    }
}
