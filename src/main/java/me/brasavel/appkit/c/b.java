package me.brasavel.appkit.c;

import android.support.v7.widget.RecyclerView;

import com.vk.lists.AdapterMerger;

import java.util.ArrayList;
import java.util.List;

/**
 * The list kit's merging adapter: several adapters shown one after another in one list (an
 * AdapterMerger), with the kit's lookups of which adapter holds a row.
 */
public class b extends AdapterMerger {
    private final List<RecyclerView.Adapter> adapters = new ArrayList<>();

    /** Adds an adapter after the ones already merged. */
    public void a(RecyclerView.Adapter adapter) {
        addAdapter(adapter);
    }

    @Override
    public void addAdapter(RecyclerView.Adapter adapter) {
        adapters.add(adapter);
        super.addAdapter(adapter);
    }

    /** The number of merged adapters. */
    public int e() {
        return adapters.size();
    }

    /** The merged adapter at the index, in the order they were added. */
    public RecyclerView.Adapter d(int index) {
        return adapters.get(index);
    }

    /** The adapter that holds the row at the list position, or null past the last row. */
    public RecyclerView.Adapter g(int position) {
        for (RecyclerView.Adapter adapter : adapters) {
            int count = adapter.getItemCount();
            if (position < count) {
                return adapter;
            }
            position -= count;
        }
        return null;
    }

    /** The row's position within the adapter that holds it. */
    public int e(int position) {
        RecyclerView.Adapter adapter = g(position);
        return adapter == null ? -1 : position - getOffset(adapter);
    }
}
