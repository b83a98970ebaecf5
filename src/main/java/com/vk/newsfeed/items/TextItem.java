package com.vk.newsfeed.items;

import com.vk.dto.newsfeed.entries.NewsEntry;
import com.renrero.next.ui.entries.AttachmentState;

/**
 * A text-only feed item, always created with type 39 (the adapter's TextHolder) and the given text.
 */
public final class TextItem extends AttachmentState {

    private CharSequence text;

    public TextItem(NewsEntry newEntry, NewsEntry oldEntry, CharSequence text) {
        super(newEntry, oldEntry, 39);
        this.text = text;
    }

    public final CharSequence getText() {
        return text;
    }
}
