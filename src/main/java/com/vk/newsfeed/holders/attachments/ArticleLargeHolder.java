package com.vk.newsfeed.holders.attachments;

import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.renrero.next.R;

/**
 * Created by the factory for articles whose isLarge() is true: the cover picture across the row.
 */
public final class ArticleLargeHolder extends ArticleHolderBase {

    public ArticleLargeHolder(@Nullable ViewGroup parent) {
        super(R.layout.attach_article_large, parent);
    }
}
