package com.vk.stories.masks;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The camera's masks panel: a list of the masks that can be put on.
 */
public final class MasksView extends RecyclerView {

    public MasksView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
