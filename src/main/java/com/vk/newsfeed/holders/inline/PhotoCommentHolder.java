/*
 * Inline comment row with a small photo. After the base bind, it finds the comment at
 * getCommentIndex() in the post's activity. When the text view is blank, it fills it with a
 * description built from that comment's attachments, then makes the text view visible.
 */
package com.vk.newsfeed.holders.inline;

import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.dto.common.Attachment;
import com.vk.dto.newsfeed.Activity;
import com.vk.dto.newsfeed.entries.Post;
import com.vk.extensions.ViewExtKt;
import com.renrero.next.R;
import com.renrero.next.attachments.AttachmentUtils;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class PhotoCommentHolder extends ThumbInlineCommentHolder {
    public PhotoCommentHolder(ViewGroup parent) {
        super(R.layout.newsfeed_inline_comment_small_photo, parent);
    }

    @Override
    public void bind(Post post) {
        super.bind(post);

        Activity activity = post.getActivity();
        if (activity != null) {
            List<Activity.Comment> comments = activity.getComments();
            if(comments != null) {
                // getOrNull returns null for an out-of-range index, for example index 2 on a
                // two-comment list, so no exception is thrown.
                Activity.Comment comment = CollectionsKt.getOrNull(comments,getCommentIndex());
                if(comment != null) {
                    List<Attachment> attachments = comment.getAttachments();
                    if(attachments == null) {
                        // Without an attachment list, the text view is left as the base bind set
                        // it and is not made visible here.
                        return;
                    }
                    TextView textView = getTextView();
                    CharSequence text = textView != null ? textView.getText() : null;

                    // Text already set by the base bind is kept; only a null or zero-length text
                    // is replaced with the attachment summary.
                    if (text == null || text.length() == 0) {
                        TextView textView1 = getTextView();
                        if(textView1 != null) {
                            textView1.setText(AttachmentUtils.getAttachmentsText(attachments));
                        }
                    }

                    TextView textView1 = getTextView();
                    if (textView1 != null) {
                        ViewExtKt.setVisible(textView1, true);
                    }
                }
            }
        }
    }
}
