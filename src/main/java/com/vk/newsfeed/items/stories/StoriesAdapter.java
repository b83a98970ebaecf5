/*
 * Single-row adapter that shows the stories strip from a GetStoriesResponse. The row exists only
 * when the current user has stories access, the mode is 0 and the response holds at least one
 * container. On data changes, refresh marks a scroll to the start and rebinds the tracked holder
 * in place if it is still attached; otherwise it notifies the whole adapter.
 */
package com.vk.newsfeed.items.stories;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.vk.dto.stories.model.GetStoriesResponse;
import com.vk.dto.stories.model.StoriesContainer;
import com.vk.lists.BaseListAdapter;
import com.vk.newsfeed.ModeAwareAdapter;
import com.vk.stories.StoriesController;
import com.vk.stories.holders.StoriesHolder;
import com.vk.stories.holders.StoryFlags;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.ui.recyclerview.SpanSizeLookup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import me.brasavel.appkit.b.ImageLoadingAdapter;

public final class StoriesAdapter extends BaseListAdapter implements ModeAwareAdapter, SpanSizeLookup, ImageLoadingAdapter
{
    /**
     * Holds the value from setMode despite its name; only 0 shows the row.
     */
    private int position;
    /**
     * Set by refresh and cleared after the next bind scrolls the strip back to its start.
     */
    private boolean needsRefresh;

    private GetStoriesResponse response;
    /**
     * Held weakly so the adapter does not keep a holder alive; the reference may be cleared at any
     * time.
     */
    private WeakReference<StoriesHolder> holderRef;

    private void bindHolder(StoriesHolder holder) {
        holder.bindItem(response != null ? response.containers : null);
        if (needsRefresh) {
            holder.scrollToStart();
            needsRefresh = false;
        }
        // The reference is replaced only when it is missing or already collected, so the holder
        // created in onCreateViewHolder stays the tracked one.
        if ((holderRef != null ? holderRef.get() : null) == null) {
            holderRef = new WeakReference<>(holder);
        }
    }

    private final void refresh() {
        needsRefresh = true;
        // A still-live, attached holder is rebound in place while the row stays; otherwise the
        // whole adapter gets notified.
        StoriesHolder holder = holderRef != null ? holderRef.get() : null;
        // NO_POSITION means the holder is not attached to the list. A count of zero means the row
        // must disappear, which needs a full notify.
        if (holder != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION && getItemCount() > 0) {
            bindHolder(holder);
        } else {
            notifyDataSetChanged();
        }
    }

    public final GetStoriesResponse getResponse()
    {
        return response;
    }

    public final void setResponse(GetStoriesResponse getStoriesResponse)
    {
        response = getStoriesResponse;
        refresh();
    }

    public final void updateContainers(ArrayList<StoriesContainer> listStories)
    {
        if (response != null && response.containers != null) {
            // The existing list is cleared and refilled in place, so the response object and its
            // list stay the same. With no response or no container list, the new stories are not
            // stored.
            response.containers.clear();
        }

        if (response != null && response.containers != null) {
            response.containers.addAll(listStories);
        }
        refresh();
    }

    @Override
    public final int getSpanSize(int position)
    {
        return 6;
    }

    @Override
    public final int getImageCountForItem(int position)
    {
        return 0;
    }

    @Override
    public final String getImageURL(int sectionIndex, int section)
    {
        return null;
    }

    @Override
    public final void setMode(int position)
    {
        if (this.position != position) {
            this.position = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public final void b()
    {

    }

    @Override
    public final int getItemViewType(int position)
    {
        return 1101;
    }

    @Override
    public final int getItemCount()
    {
        // Example: with stories access, mode 0 and three containers, the count is 1; mode 1 or an
        // empty container list gives 0.
        return !AuthManager.getCurrent().hasStoriesAccess() || position != 0 || (response == null || response.containers == null ? 0 : response.containers.size()) <= 0 ? 0 : 1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        StoriesHolder holder = StoriesHolder.Factory.create(parent, StoriesController.SourceType.LIST, new StoryFlags(false, false, 3));
        // Tracks the newest holder so refresh can rebind it without a full notify.
        holderRef = new WeakReference<>(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        bindHolder((StoriesHolder) viewHolder);
    }

}
