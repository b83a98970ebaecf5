/*
 * Base for article attachment rows. A subclass passes only a layout, and that layout must hold
 * image, attach_title and attach_subtitle views. The constructor finds these views and makes this
 * holder their click listener. bind fills them from the ArticleAttachment, and onClick opens the
 * article's URL through Links.
 */
package com.vk.newsfeed.holders.attachments;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.common.links.Links;
import com.vk.core.util.Screen;
import com.vk.dto.articles.Article;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.imageloader.view.VKImageView;
import com.renrero.next.R;
import com.renrero.next.attachments.ArticleAttachment;

/**
 * An article attached to a post: its picture, title and first line of text; a tap opens the article.
 */
public abstract class ArticleHolderBase extends AttachmentHolder implements View.OnClickListener {

    private final VKImageView imageView;
    private final TextView titleView;
    private final TextView subtitleView;

    protected ArticleHolderBase(@LayoutRes int layoutId, @Nullable ViewGroup parent) {
        super(layoutId, parent);
        // A layout without any of these ids gives null here, and the setOnClickListener calls
        // below then fail.
        imageView = itemView.findViewById(R.id.image);
        titleView = itemView.findViewById(R.id.attach_title);
        subtitleView = itemView.findViewById(R.id.attach_subtitle);
        // The row's own views take the tap, so the list leaves the post closed.
        imageView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        subtitleView.setOnClickListener(this);
    }

    @Override
    public void bind(NewsEntry item) {
        // An attachment of another type returns early, leaving the views as the previous bind set
        // them.
        if (!(getAttachment() instanceof ArticleAttachment)) {
            return;
        }
        ArticleAttachment attachment = (ArticleAttachment) getAttachment();
        Article article = attachment.getArticle();
        titleView.setText(article.getTitle());
        // The subtitle comes from the attachment, while the title and picture come from its
        // article.
        subtitleView.setText(attachment.getSubtitle());
        // The picture URL is requested for the full screen width in pixels, whatever width the
        // layout gives the image.
        imageView.load(article.getPhotoUrl(Screen.width()));
    }

    @Override
    public void onClick(View v) {
        // A tap on a row bound to another attachment type does nothing.
        if (getAttachment() instanceof ArticleAttachment) {
            Links.open(v.getContext(), ((ArticleAttachment) getAttachment()).getArticle().getUrl(), null);
        }
    }
}
