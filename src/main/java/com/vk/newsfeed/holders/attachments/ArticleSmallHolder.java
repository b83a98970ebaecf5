/*
 * Article attachment holder that differs from its base only by inflating the attach_article
 * layout; the factory picks it for articles that are not large.
 */
package com.vk.newsfeed.holders.attachments;

import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.renrero.next.R;

public final class ArticleSmallHolder extends ArticleHolderBase {

    public ArticleSmallHolder(@Nullable ViewGroup parent) {
        super(R.layout.attach_article, parent);
    }
}
