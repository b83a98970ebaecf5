/*
 * Inline comment holder that adds nothing to its base beyond inflating the plain-text comment
 * layout.
 */
package com.vk.newsfeed.holders.inline;

import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.renrero.next.R;

public class PlainTextCommentHolder extends InlineCommentHolder {
    public PlainTextCommentHolder(@Nullable ViewGroup parent) {
        super(R.layout.newsfeed_inline_comment_text, parent);
    }
}
