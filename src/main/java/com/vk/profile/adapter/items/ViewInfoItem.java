/*
 * Wraps an already built view as a profile info item so a ready-made view can sit among the other
 * items; its holder shows the view as it is.
 */
package com.vk.profile.adapter.items;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.vk.profile.adapter.BaseInfoItem;
import com.renrero.next.ui.holder.BaseViewHolder;

public final class ViewInfoItem extends BaseInfoItem {
    public final View getView() {
        return this.view;
    }

    @Override
    public final int getLayoutType() {
        // The view's id is used as the layout type, so two wrapped views with the same id, or both
        // without one, share a type.
        return this.view.getId();
    }

    @Override
    public final BaseViewHolder<? extends BaseInfoItem> createHolder(ViewGroup viewGroup) {
        return new BaseViewHolder(this.view) {
            // The wrapped view is shown as is; there is nothing to bind
            @Override
            public final void bind(Object item) {
            }
        };
    }

    public ViewInfoItem(View view) {
        this.view = view;
        // Views without layout params get full width and content height so the list can lay them
        // out.
        if (this.view.getLayoutParams() == null) {
            this.view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private final View view;
    private boolean showDivider;

    public final void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }
}
