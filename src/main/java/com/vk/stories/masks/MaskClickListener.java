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

    /** What a tapped mask row calls: the mask of a section, handed to the callback with its row. */
    public interface MaskSelector {
        void select(int sectionId, Mask mask);
    }

    protected final Callback callback;
    private final List<MaskCatalogEntry> items = new ArrayList<>();
    private Mask selectedMask;

    protected MaskClickListener(Callback callback) {
        this.callback = callback;
    }

    private final MaskSelector maskSelector = new MaskSelector() {
        @Override
        public void select(int sectionId, Mask mask) {
            int position = -1;
            for (int i = 0; i < items.size(); i++) {
                Mask item = items.get(i).getMask();
                if (item.getSectionId() == sectionId && item.isSame(mask)) {
                    position = i;
                    break;
                }
            }
            callback.onMaskClick(position, mask);
        }
    };

    public MaskSelector getMaskSelector() {
        return maskSelector;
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
