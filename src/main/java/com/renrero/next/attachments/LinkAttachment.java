/*
 * Builds a link attachment from the API's JSON or from a Serializer, and writes it back in one
 * fixed order: the AwayLink, title, preview page, preview url, referrer, then url. The statistics
 * set through setInteractData are transient and are not serialized, so a restored attachment has
 * them null until they are set again. It titles itself with the app's link string, not with its
 * own title field.
 */
package com.renrero.next.attachments;

import android.support.annotation.Nullable;

import com.vk.common.links.AwayLink;
import com.vk.core.serialize.Serializer;
import com.vk.core.util.AppContextHolder;
import com.renrero.next.R;
import com.renrero.next.data.PostInteract;
import com.renrero.next.statistics.Statistic;

import org.json.JSONObject;

/**
 * A link attached to a post: its address, its own title, and the in-app preview page
 * ("ownerId_pageId") with its address when the server has one.
 */
public class LinkAttachment extends DefaultAttachment {

    public static final Serializer.Creator<LinkAttachment> CREATOR = new Serializer.Creator<LinkAttachment>() {
        @Override
        public LinkAttachment createFromSerializer(Serializer s) {
            AwayLink link = s.readStreamParcelable(AwayLink.class.getClassLoader());
            // Java evaluates these arguments left to right, which matches the order serializeTo
            // writes title, previewPage and previewUrl.
            LinkAttachment attachment = new LinkAttachment(link, s.readString(), s.readString(), s.readString());
            // referrer and url are not constructor arguments, so they are set after construction,
            // in the order they were written.
            attachment.referrer = s.readString();
            attachment.url = s.readString();
            return attachment;
        }

        @Override
        public LinkAttachment[] newArray(int size) {
            return new LinkAttachment[size];
        }
    };

    public final AwayLink link;
    public String title;
    public String previewPage;
    public String previewUrl;
    public String referrer;
    /** Where the link was shown ("post?" and the entry's id). */
    public String url;
    @Nullable
    public transient PostInteract postInteract;
    @Nullable
    public transient Statistic trackingData;

    public LinkAttachment(AwayLink link, String title, String previewPage, String previewUrl) {
        this.link = link;
        this.title = title;
        this.previewPage = previewPage;
        this.previewUrl = previewUrl;
    }

    public static LinkAttachment fromJson(JSONObject json) {
        // optString gives an empty string for a missing key, so an absent title, preview_page or
        // preview_url becomes "" rather than null.
        return new LinkAttachment(new AwayLink(json.optString("url"), AwayLink.parseBundle(json)),
                json.optString("title"), json.optString("preview_page"), json.optString("preview_url"));
    }

    public final void setInteractData(@Nullable Statistic trackingData, @Nullable PostInteract postInteract) {
        this.trackingData = trackingData;
        this.postInteract = postInteract;
    }

    @Override
    public void serializeTo(Serializer s) {
        s.writeStreamParcelable(link);
        s.writeString(title);
        s.writeString(previewPage);
        s.writeString(previewUrl);
        s.writeString(referrer);
        s.writeString(url);
    }

    /** Sorts with the link snippets, after the media. */
    @Override
    public int getType2() {
        return 14;
    }

    @Override
    public final String getTitle() {
        return AppContextHolder.context.getString(R.string.attach_link);
    }
}
