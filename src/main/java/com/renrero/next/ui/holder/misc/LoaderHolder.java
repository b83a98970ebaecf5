/*
 * A loading row inflated from apps_loader, and its bind ignores the bound object and only asks for
 * a new layout pass.
 */
package com.renrero.next.ui.holder.misc;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.renrero.next.R;
import com.renrero.next.ui.holder.BaseViewHolder;

public final class LoaderHolder
        extends BaseViewHolder<Object> {
    public LoaderHolder(@NonNull final ViewGroup root) {
        super(R.layout.apps_loader, root);
    }

    @Override
    public final void bind(Object object) {
        itemView.requestLayout();
    }
}
