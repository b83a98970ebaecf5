/*
 * Feeds a media picker grid of 100dp square cells from a capped list of media-store entries, where
 * the last position is always a gallery-open cell and every other position is a media entry
 * holder. replaceEntries rebuilds the list and may append a preview entry for that last cell,
 * moveToFront reorders, and both notify a full refresh. Ids come from entry ids with stable ids
 * enabled.
 */
package com.renrero.next.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.attachpicker.AttachmentSource2;
import com.vk.attachpicker.adapter.HolderAdapter;
import com.vk.attachpicker.holder.MediaEntryHolder;
import com.vk.mediastore.MediaStoreEntry;
import com.renrero.next.R;

import java.util.ArrayList;
import java.util.List;

public final class MediaPickerAdapter extends HolderAdapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final AttachmentSource2 picker;
    private final int pageSize;

    private boolean selectable;
    @Nullable
    private MediaStoreEntry placeholderEntry;
    @NonNull
    private final List<MediaStoreEntry> entries;

    public MediaPickerAdapter(Context context, AttachmentSource2 picker, int pageSize, boolean selectable) {
        this.context = context;
        this.picker = picker;
        this.pageSize = pageSize;
        this.selectable = selectable;
        this.entries = new ArrayList<>();

        setHasStableIds(true);
    }

    public final void moveToFront(MediaStoreEntry entry) {
        // Removes the first equal entry, if any, then inserts at the front; an entry not already
        // present grows the list by one.
        entries.remove(entry);
        entries.add(0, entry);
        notifyDataSetChanged();
    }

    public final void replaceEntries(List<MediaStoreEntry> mediaStoreEntries) {
        if (mediaStoreEntries == null) return;
        entries.clear();
        for (MediaStoreEntry entry : mediaStoreEntries) {
            entries.add(entry);
            // The check runs after adding, so up to pageSize + 1 entries are kept; with pageSize 3
            // and five inputs, four are kept and the fourth becomes the gallery-open cell.
            if (entries.size() > pageSize) {
                break;
            }
        }
        // With two inputs and pageSize 3 the list becomes [a, b, b], where the extra b is the
        // gallery-open cell's preview. Empty input with no stored placeholder leaves the list
        // empty.
        if (mediaStoreEntries.size() <= pageSize) {
            // the gallery-open cell at the end reuses an entry for its preview
            if (placeholderEntry == null && entries.size() > 0) {
                placeholderEntry = entries.get(entries.size() - 1);
            }
            if (placeholderEntry != null) {
                entries.add(placeholderEntry);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return entries.size();
    }

    @Override
    public final long getItemId(int i) {
        return entries.get(i).id;
    }

    @Override
    public final int getItemViewType(int position) {
        // the last position is the gallery-open cell
        return (entries.size() - 1 == position) ? 1 : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaStoreEntry entry = entries.get(position);
        if (holder instanceof MediaEntryHolder) {
            ((MediaEntryHolder) holder).bind(position, entry);
        } else if (holder instanceof GalleryOpenHolder) {
            ((GalleryOpenHolder) holder).bind(entry);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final int size = me.brasavel.appkit.c.ViewHelper.dp(100.0F);
        final RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        // viewType 1 comes only from the last position in getItemViewType.
        if (viewType == 1) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_picker_gallery_open_layout, parent, false);
            view.setLayoutParams(params);
            return addHolder(new GalleryOpenHolder(view));
        } else {
            final int margin = me.brasavel.appkit.c.ViewHelper.dp(6.0F);
            MediaEntryHolder holder = new MediaEntryHolder(context, picker, this, selectable, true, margin, 1F);
            holder.itemView.setLayoutParams(params);
            return addHolder(holder);
        }
    }
}
