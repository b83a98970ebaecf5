package com.vk.im.ui.views.image_zhukov;

import android.view.View;

/**
 * A cell of an image grid (ZhukovLayout): its view and its kind, by which the grid's shared views
 * (AvatarHelper) reuse cells.
 */
public abstract class GridItemHolder {
    public final View itemView;
    public final int type;

    public GridItemHolder(View itemView, int type) {
        this.itemView = itemView;
        this.type = type;
    }
}
