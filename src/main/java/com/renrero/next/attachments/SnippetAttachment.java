/*
 * Describes a link snippet: title, summary, domain, an optional photo and AMP page, and button
 * data. The constructor fills in a missing domain or title from the link. The serializer writes
 * the photo, AMP and link first and then the scalar fields. The creator reads them back in that
 * same order, relying on Java evaluating arguments from left to right. Image choice works through
 * hasLargeImage, which can cache a large size that getImageSize and getPreviewUrl then reuse.
 */
package com.renrero.next.attachments;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.vk.common.links.AwayLink;
import com.vk.core.serialize.Serializer;
import com.vk.core.util.AppContextHolder;
import com.vk.dto.articles.Article;
import com.vk.dto.common.Image;
import com.vk.dto.common.ImageSize;
import com.vk.dto.newsfeed.Owner;
import com.vk.dto.photo.Photo;
import com.vk.im.engine.models.attaches.AMP;
import com.renrero.next.R;
import com.renrero.next.api.ButtonAction;
import com.renrero.next.data.PostInteract;

public class SnippetAttachment extends DefaultAttachment implements Image.ConvertToImage, PreviewableAttachment, UrlAttachment {
    public static final Serializer.Creator<SnippetAttachment> CREATOR = new Serializer.Creator<SnippetAttachment>() {
        @Override
        public final SnippetAttachment createFromSerializer(@NonNull Serializer serializer) {
            Photo photo = (Photo) serializer.readSerializable(Photo.class.getClassLoader());
            AMP amp = (AMP) serializer.readSerializable(AMP.class.getClassLoader());
            AwayLink link = (AwayLink) serializer.readSerializable(AwayLink.class.getClassLoader());
            // Arguments are evaluated left to right, so the reads happen in this order: title,
            // summary, domain, linkText, isCompact, subtitle, extraText, ratio, counter,
            // buttonTitle, buttonAction. That matches the order in writeToParcel, and moving any
            // argument would break reading.
            SnippetAttachment snippetAttachment = new SnippetAttachment(serializer.readString(),serializer.readString(),serializer.readString(), link, serializer.readString(), photo, amp, serializer.readInt() == 1, serializer.readString(), serializer.readString(), serializer.readFloat(), serializer.readInt(), serializer.readString(), (ButtonAction) serializer.readSerializable(ButtonAction.class.getClassLoader()));
            return snippetAttachment;
        }

        @Override
        public final SnippetAttachment[] newArray(int i) {
            return new SnippetAttachment[i];
        }
    };

    // Preferred photo size types, in order
    private static final char[] sizeTypes = {
		    'l',
		    'k',
		    'x',
		    'z'
    };
    public Photo photo;
    public AMP amp;
    public AwayLink link;

    public String description;
    public String title;
	public String summary;
    public String domain;
    public String linkText;
    @Nullable
    private transient ImageSize cachedImageSize;
    @Nullable
	public transient PostInteract postInteract;
    public boolean isCompact;
    public String subtitle;
    public String buttonTitle;
    public String extraText;
    public int counter;
    public float ratio;
    public ButtonAction buttonAction;
	public boolean imageDisabled = false;

    /**
     * Wraps the raw url and bundle in an AwayLink and then runs the main constructor.
     */
    public SnippetAttachment(String title, String summary, String domain, String url, String linkText, Photo photo, AMP amp, boolean isCompact, String subtitle, String extraText, float ratio, int counter, String buttonTitle, ButtonAction buttonAction, Bundle bundle) {
        this(title, summary, domain, new AwayLink(url, bundle), linkText, photo, amp, isCompact, subtitle, extraText, ratio, counter, buttonTitle, buttonAction);
    }

    public SnippetAttachment(String title, String summary, String domain, AwayLink url, String linkText, Photo photo, AMP amp, boolean isCompact, String subtitle, String extraText, float ratio, int counter, String buttonTitle, ButtonAction buttonAction) {
        this.title = title;
	    this.summary = summary;
        this.domain = domain;
        this.photo = photo;
        this.amp = amp;
        this.link = url;
        this.linkText = linkText;
        this.isCompact = isCompact;
        this.subtitle = subtitle;
        this.extraText = extraText;
        this.ratio = ratio;
        this.counter = counter;
        this.buttonTitle = buttonTitle;
        if (TextUtils.isEmpty(this.domain)) {
            this.domain = Uri.parse(url.getUrl()).getAuthority();
        }
        // A missing title falls back to the full link url.
        if (TextUtils.isEmpty(this.title)) {
            this.title = url.getUrl();
        }
        // ButtonAction.init() runs only when an action is given, and a null action leaves the
        // field null.
        if (buttonAction != null) {
            ButtonAction.init();
            this.buttonAction = buttonAction;
        }
    }

	@Override
	@Nullable
    public final Image getImage() {
        boolean noImage = this.photo == null || this.photo.image.isEmpty();
        return noImage ? null : photo.image;
    }

    /**
     * description, imageDisabled and postInteract are not written, so a read-back snippet loses
     * them.
     */
    @Override
    public final void writeToParcel(Serializer serializer) {
        serializer.writeSerializable(photo);
        serializer.writeSerializable(amp);
        serializer.writeSerializable(link);
        serializer.writeString(title);
        serializer.writeString(summary);
        serializer.writeString(domain);
        serializer.writeString(linkText);
        serializer.writeInt(isCompact? 1 : 0);
        serializer.writeString(subtitle);
        serializer.writeString(extraText);
        serializer.writeFloat(ratio);
        serializer.writeInt(counter);
        serializer.writeString(buttonTitle);
        serializer.writeSerializable(buttonAction);
    }

	public final void setPostInteract(@Nullable PostInteract postInteract) {
		this.postInteract = postInteract;
	}

	@Override
    public final Type getType() {
        return Type.image;
    }
    
    @Override
    public final String getTitle() {
        String url = link.getUrl();
        // Links that start with the story address get the story title, and every other link keeps
        // the default title.
        boolean startsWith = TextUtils.isEmpty(url) ? false : url.startsWith("https://vk.com/story");
	    return startsWith ? AppContextHolder.context.getString(R.string.story): super.getTitle();
    }

    @Override
    public final int getType2() {
        return 14;
    }
    
    public final boolean hasLargeImage(){
	    // An image-disabled snippet is never large. Otherwise the first available size from
	    // sizeTypes counts as large if it is at least 537 px wide. A 604 px size returns true and
	    // is cached. A 510 px size returns false and is not cached, so later calls look it up
	    // again.
	    if (imageDisabled) {
		    return false;
	    }else if(cachedImageSize != null) {
			return true;
	    }else {
		    ImageSize sz = photo.getImageByTypes(sizeTypes);
		    boolean b = sz.getWidth() >= 537;
		    if (b) cachedImageSize = sz;
		    return b;
	    }
    }

    @NonNull
    public final ImageSize getImageSize() {
	    // Uses the size cached by hasLargeImage if there is one, and otherwise picks again by
	    // sizeTypes without caching.
	    if (cachedImageSize != null) {
		    return cachedImageSize;
	    }
	    return this.photo.getImageByTypes(sizeTypes);
    }

    @Override
    public String toString() {
        return link.getUrl();
    }

    public final Article getArticle() {
        // Without an AMP page there is no article. Otherwise the Article gets zero ids, the domain
        // as the owner name, the snippet link, the AMP url, and the AMP view count and favourite
        // flag.
        if (amp == null) {
            return null;
        }
        return new Article(0, 0, null, 0L, title, summary, new Owner(0, this.domain, null, null), link.getUrl(), amp.getUrl(), null, photo, amp.getViewCount(), amp.isFavorite(), true);
    }

	@Override
	public final String getPreviewUrl() {
		// Small previews use the photo size chosen for the width ViewHelper.dp(114.0F) returns. Large
		// previews use the cached size, falling back to a 604 px wide one.
		if (!hasLargeImage()) {
			return this.photo.getImageByWidth(me.brasavel.appkit.c.ViewHelper.dp(114.0F)).getUrl();
		}else {
			ImageSize sz = cachedImageSize;
			if (sz == null) {
				sz = this.photo.getImageByWidth(604);
			}
			return sz.getUrl();
		}
	}

	@Override
	public final String getUrl() {
    	// Returns the AMP page's url, not the snippet's link, which toString returns instead.
    	return amp != null ? amp.getUrl(): null;
	}
}
