/*
 * Small snippet holder that configures its image view once, at construction. On each bind it
 * adjusts padding and summary visibility from the current SnippetAttachment before the base bind
 * fills in the content.
 */
package com.vk.newsfeed.holders.attachments;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.vk.dto.common.Attachment;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.renrero.next.R;
import com.renrero.next.attachments.SnippetAttachment;

public final class SnippetSmallHolder extends SnippetHolderBase {

    public SnippetSmallHolder(ViewGroup parent) {
        super(R.layout.attach_snippet_small, parent);
        // Image view settings are applied once per holder because they do not depend on the bound
        // data.
        getImageView().setType(0);
        getImageView().setPlaceholderImage(R.drawable.placeholder_snippet_medium);
    }

    @Override
    public void bind(NewsEntry item)
    {
        Attachment attachment = getAttachment();
        if (attachment instanceof SnippetAttachment) {
            SnippetAttachment sa = (SnippetAttachment) attachment;

            if (sa.imageDisabled) {
                // Without an image, the row loses all its padding.
                itemView.setPadding(0, 0, 0, 0);
            }

            // A null or empty summary hides the view with GONE, so it takes no space in the
            // layout.
            getSummaryView().setVisibility(TextUtils.isEmpty(sa.summary) ? View.GONE : View.VISIBLE);
        }

        super.bind(item);
    }
}
