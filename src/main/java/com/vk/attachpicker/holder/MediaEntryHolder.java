/*
 * A grid cell built in code: a FrameLayout whose only child, a VKImageView, fills it minus the
 * margin on every side and is scaled by the given factor. bind loads the entry's path at the small
 * image size.
 */
package com.vk.attachpicker.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.vk.attachpicker.AttachmentSource2;
import com.vk.imageloader.ImageSize;
import com.vk.imageloader.view.VKImageView;
import com.vk.mediastore.MediaStoreEntry;

/**
 * One cell of a media picker grid: the entry's thumbnail, inset by the given margin.
 */
public class MediaEntryHolder extends RecyclerView.ViewHolder {
    private final AttachmentSource2 picker;
    private final RecyclerView.Adapter<?> adapter;
    private final boolean selectable;
    private final VKImageView thumbnail;

    public MediaEntryHolder(Context context, AttachmentSource2 picker, RecyclerView.Adapter<?> adapter,
                            boolean selectable, boolean square, int margin, float scale) {
        super(new FrameLayout(context));
        this.picker = picker;
        this.adapter = adapter;
        this.selectable = selectable;
        thumbnail = new VKImageView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Margins on all four sides make the gap between two neighbouring cells twice the margin.
        lp.setMargins(margin, margin, margin, margin);
        ((FrameLayout) itemView).addView(thumbnail, lp);
        // Scaling is about the view's pivot, its centre by default, so a factor below 1 shrinks
        // the thumbnail inside its cell without changing the layout.
        thumbnail.setScaleX(scale);
        thumbnail.setScaleY(scale);
    }

    public void bind(int position, MediaStoreEntry entry) {
        thumbnail.load(entry.path, ImageSize.SMALL);
    }
}
