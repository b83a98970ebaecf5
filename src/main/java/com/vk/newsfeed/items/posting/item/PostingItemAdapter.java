/*
 * Base adapter for a single posting row that is either present or absent. getItemCount gives 1
 * while showing is set and 0 otherwise, and setShowing rebinds only on a real change. Mode changes
 * are ignored, and each row spans 4.
 */
package com.vk.newsfeed.items.posting.item;

import android.support.v7.widget.RecyclerView;

public abstract class PostingItemAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T>
        implements com.vk.newsfeed.ModeAwareAdapter, com.renrero.next.ui.recyclerview.SpanSizeLookup {
    private boolean showing;

    public final boolean isShowing() {
        return this.showing;
    }

    public final void setShowing(boolean showing) {
        if (this.showing != showing) {
            this.showing = showing;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getSpanSize(int position) {
        return 4;
    }

    @Override
    public final void setMode(int mode) {
    }

    @Override
    public int getItemCount() {
        return this.showing ? 1 : 0;
    }
}
