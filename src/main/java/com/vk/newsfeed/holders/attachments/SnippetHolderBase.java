/*
 * Base for link snippet rows. A subclass gives the layout and can set up the picture through
 * getImageView and reach the summary through getSummaryView. The whole row takes taps. bind fills
 * the picture, title, summary and domain from a SnippetAttachment, and onClick opens the link's
 * URL through LinkHandler.
 */
package com.vk.newsfeed.holders.attachments;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.common.links.LinkHandler;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.imageloader.view.VKSnippetImageView;
import com.renrero.next.R;
import com.renrero.next.attachments.SnippetAttachment;

/**
 * A link snippet of a post: its picture, title, summary and site; a tap opens the link.
 */
public abstract class SnippetHolderBase extends AttachmentHolder implements View.OnClickListener {

    private final VKSnippetImageView imageView;
    private final TextView titleView;
    private final TextView summaryView;
    private final TextView domainView;

    protected SnippetHolderBase(@LayoutRes int layoutId, ViewGroup parent) {
        super(layoutId, parent);
        imageView = itemView.findViewById(R.id.snippet_image);
        titleView = itemView.findViewById(R.id.attach_title);
        summaryView = itemView.findViewById(R.id.attach_subtitle);
        domainView = itemView.findViewById(R.id.domain);
        // The whole item view is the click target, so a tap anywhere on the row opens the link.
        itemView.setOnClickListener(this);
    }

    protected final VKSnippetImageView getImageView() {
        return imageView;
    }

    protected final TextView getSummaryView() {
        return summaryView;
    }

    @Override
    public void bind(NewsEntry item) {
        // Other attachment types return early, and the views keep what they showed before.
        if (!(getAttachment() instanceof SnippetAttachment)) {
            return;
        }
        SnippetAttachment snippet = (SnippetAttachment) getAttachment();
        titleView.setText(snippet.title);
        summaryView.setText(snippet.summary);
        domainView.setText(snippet.domain);
        // getPreviewUrl is read only when the snippet has an image. A snippet without one loads
        // null instead.
        imageView.load(snippet.getImage() == null ? null : snippet.getPreviewUrl());
    }

    @Override
    public void onClick(View v) {
        // A snippet whose link has no URL ignores the tap, as does a row bound to another
        // attachment type.
        if (getAttachment() instanceof SnippetAttachment && ((SnippetAttachment) getAttachment()).link.getUrl() != null) {
            LinkHandler.open(v.getContext(), ((SnippetAttachment) getAttachment()).link.getUrl());
        }
    }
}
