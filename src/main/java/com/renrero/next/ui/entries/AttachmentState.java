package com.renrero.next.ui.entries;

import com.vk.dto.newsfeed.entries.NewsEntry;

/**
 * One row of a news feed list: the entry it shows, the feed entry it belongs to (the same one, or
 * the post that holds a repost or a comment) and the kind of row, which picks its holder.
 */
public class AttachmentState {
    private final NewsEntry entry;
    private final NewsEntry rootEntry;
    private final int viewType;

    public AttachmentState(NewsEntry entry, NewsEntry rootEntry, int viewType) {
        this.entry = entry;
        this.rootEntry = rootEntry;
        this.viewType = viewType;
    }

    public final NewsEntry getEntry() {
        return entry;
    }

    public final NewsEntry getRootEntry() {
        return rootEntry;
    }

    public final int getViewType() {
        return viewType;
    }
}
