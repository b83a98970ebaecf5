/*
 * Describes a wiki page attachment by title, URL, page id and owner id. serializeTo writes these
 * four in the same order the CREATOR reads them back.
 */
package com.renrero.next.attachments;

import com.vk.core.serialize.Serializer;
import com.vk.core.util.AppContextHolder;
import com.renrero.next.R;

public class WikiAttachment extends DefaultAttachment {

    public static final Serializer.Creator<WikiAttachment> CREATOR = new Serializer.Creator<WikiAttachment>() {
        @Override
        public final WikiAttachment createFromSerializer(Serializer serializer) {
            // Java evaluates arguments left to right, so the reads follow serializeTo's order:
            // title, url, pageId, ownerId.
            return new WikiAttachment(serializer.readString(), serializer.readString(), serializer.readInt(), serializer.readInt());
        }

        @Override
        public final WikiAttachment[] newArray(int i) {
            return new WikiAttachment[i];
        }
    };
    public String title;
    /**
     * Not written by serializeTo, so a restored instance gets the field initializer's value.
     */
    public transient String placeholder = "";
    public String url;
    public int pageId;
    public int ownerId;

    public WikiAttachment(String title, String url, int pageId, int ownerId) {
        this.title = title;
        this.url = url;
        this.pageId = pageId;
        this.ownerId = ownerId;
    }

    @Override
    public final void serializeTo(Serializer s) {
        s.writeString(title);
        s.writeString(url);
        s.writeInt(pageId);
        s.writeInt(ownerId);
    }

    @Override
    public final String getTitle() {
        // Returns the same localized label for every wiki attachment, whatever its title field
        // holds.
        return AppContextHolder.context.getString(R.string.attach_wiki);
    }
}
