package com.vk.lists;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The lists' empty view (a picture over a line of text), under the name the notifications screens
 * give it.
 */
public class DefaultEmptyView extends EmptyView {

    public DefaultEmptyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** A list row that shows the empty view. */
    public static RecyclerView.ViewHolder createViewHolder(Context context, int imageRes, int textRes) {
        return EmptyView.createViewHolder(context, imageRes, textRes);
    }
}
