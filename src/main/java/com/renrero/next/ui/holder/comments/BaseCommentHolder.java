/*
 * Common parent of the comment row holders. Its package-private constructor limits subclasses to
 * this package and only passes the layout and parent up.
 */
package com.renrero.next.ui.holder.comments;

import android.support.annotation.LayoutRes;
import android.view.ViewGroup;

import com.renrero.next.Comment;
import com.renrero.next.ui.holder.BaseViewHolder;

public abstract class BaseCommentHolder<T extends Comment> extends BaseViewHolder<T> {
    BaseCommentHolder(@LayoutRes int layoutId, ViewGroup parent) {
        super(layoutId, parent);
    }
}
