package com.vk.newsfeed.adapters;

import android.support.v7.widget.RecyclerView;

import com.vk.newsfeed.ModeAwareAdapter;
import com.renrero.next.ui.adapters.CompositeAdapter;

/**
 * A composite adapter whose row flags depend on a mode, which it pushes down to its mode-aware
 * child adapters.
 */
public final class CheckableAdapter extends CompositeAdapter implements ModeAwareAdapter {

    private final boolean compact;
    private int mode;

    public CheckableAdapter(boolean compact) {
        this.compact = compact;
    }

    @Override
    public final int getSpanSize(int position) {
        int type = super.getSpanSize(position);
        if (mode != 0) return type;
        // Only global position 0 gets past this point, so the clearing below applies at most to
        // the first row.
        if (compact || position > 0) return type;
        // in mode 0 and when not compact, flag 2 is cleared for the first position
        return getLocalPosition(position) == 0 ? type & ~2 : type;
    }

    @Override
    public final void setMode(int mode) {
        // An unchanged mode is skipped to avoid a full rebind. A real change needs one because
        // getSpanSize reads the mode.
        if (this.mode != mode) {
            this.mode = mode;

            int itemCount = getAdapterCount();
            for (int position = 0; position < itemCount; position++) {
                RecyclerView.Adapter adapter = getAdapter(position);
                if (adapter instanceof ModeAwareAdapter) {
                    ((ModeAwareAdapter) adapter).setMode(mode);
                }
            }
            notifyDataSetChanged();
        }
    }
}
