package com.vk.stories.masks;

import android.support.v7.widget.RecyclerView;

import com.vk.dto.masks.Mask;
import com.vk.dto.masks.MaskCatalogEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The masks panel's list: its rows (masks, each section's first with its section), the mask put
 * on, and the callback a tapped row goes to. How a row is drawn is the panel's.
 */
public abstract class MaskClickListener extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface Callback {
        void onMaskClick(int position, Mask mask);
    }

    protected final Callback callback;
    private final List<MaskCatalogEntry> items = new ArrayList<>();
    private Mask selectedMask;

    protected MaskClickListener(Callback callback) {
        this.callback = callback;
    }

    public List<MaskCatalogEntry> getItems() {
        return items;
    }

    public Mask getSelectedMask() {
        return selectedMask;
    }

    public void setSelectedMask(Mask mask) {
        selectedMask = mask;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
