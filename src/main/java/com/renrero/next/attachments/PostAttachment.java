/*
 * Holds a wall Post as an attachment and rewrites its text on construction, first through
 * TextFormatter and then through emoji replacement. Reading it back from the serializer goes
 * through the same constructor, so the text is processed again each time it is read.
 */
package com.renrero.next.attachments;

import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;
import com.vk.dto.newsfeed.entries.Post;
import com.vk.emoji.EmojiManager;
import com.renrero.next.TextFormatter;
import com.renrero.next.utils.L;

public class PostAttachment extends DefaultAttachment {

    public static final Serializer.Creator<PostAttachment> CREATOR = new Serializer.Creator<PostAttachment>() {
        @Override
        public final PostAttachment createFromSerializer(@NonNull Serializer serializer) {
            Post newsEntry = serializer.readSerializable(Post.class.getClassLoader());
	        L.logInfo("vk", "read from parcel "+newsEntry);
            return new PostAttachment(newsEntry);
        }

        @Override
        public final PostAttachment[] newArray(int i) {
            return new PostAttachment[i];
        }
    };

    public Post entry;
    
    public PostAttachment(Post newsEntry) {
        this.entry = newsEntry;
        // This changes the passed Post in place, so every other holder of that Post sees the
        // formatted text.
        this.entry.setText(EmojiManager.getInstance().replaceEmoji((CharSequence) TextFormatter.format(entry.getText())).toString());
    }

	@Override
    public final void writeToParcel(@NonNull Serializer serializer) {
        serializer.writeSerializable(entry);
    }
    
    @Override
    public String toString() {
    	// For example owner 3 and post 9 give "wall3_9".
    	return "wall"+(entry == null? null: entry.getOwnerId())+"_"+(entry != null? entry.getPostId(): null);
    }
}
