package com.vk.newsfeed.holders.attachments;

import android.view.ViewGroup;

import com.renrero.next.R;

/**
 * Snippet holder for a snippet with a large picture, shown above its texts.
 */
public final class SnippetLargeHolder extends SnippetHolderBase {

    public SnippetLargeHolder(ViewGroup parent) {
        super(R.layout.attach_snippet_large, parent);
        getImageView().setType(1);
        getImageView().setPlaceholderImage(R.drawable.placeholder_snippet_medium);
    }
}
