/*
 * View holder for the picker cell that shows a media entry's image as a thumbnail preview.
 */
package com.renrero.next.ui.adapters;

import android.view.View;

import com.vk.imageloader.ImageSize;
import com.vk.imageloader.postprocessor.ThumbnailPostprocessor;
import com.vk.imageloader.view.VKImageView;
import com.vk.mediastore.MediaStoreEntry;
import com.renrero.next.ui.holder.BaseViewHolder;

final class GalleryOpenHolder extends BaseViewHolder<MediaStoreEntry> {
    private VKImageView thumbnail;

    GalleryOpenHolder(final View itemView) {
        super(itemView);
        // The row layout must put a VKImageView under android.R.id.icon, or this cast throws.
        thumbnail = (VKImageView) itemView.findViewById(android.R.id.icon);
        thumbnail.setPostprocessor(new ThumbnailPostprocessor());
    }

    @Override
    public final void bind(MediaStoreEntry item) {
        // Loads from the entry's path at BIG size.
        thumbnail.load(item.path, ImageSize.BIG);
    }
}
