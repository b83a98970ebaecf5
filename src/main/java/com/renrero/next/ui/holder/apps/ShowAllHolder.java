/*
 * Shows a titled "show all" row and forwards taps to the listener carried by the bound
 * ShowAllButton. The listener is replaced on every bind, so a recycled holder always calls the
 * listener of the item it shows now.
 */
package com.renrero.next.ui.holder.apps;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.R;
import com.renrero.next.ui.holder.BaseViewHolder;

import me.brasavel.appkit.views.UsableRecyclerView;

public final class ShowAllHolder extends BaseViewHolder implements UsableRecyclerView.Clickable {

    private final TextView title;

    private View.OnClickListener clickListener;

    public ShowAllHolder(@NonNull Context context) {
        super(R.layout.apps_show_all_button, context);
        title = (TextView) findView(R.id.title);

    }

    @Override
    public final void bind(Object item) {
        ShowAllButton info = (ShowAllButton) item;

        clickListener = info.listener;
        title.setText(info.titleRes);
    }

    @Override
    public final void onClick() {
        // With no listener, taps do nothing; the row's itemView is passed as the clicked view.
        if (clickListener != null) clickListener.onClick(itemView);
    }

    public static final class ShowAllButton {

        public final int titleRes;
        /**
         * Package-private; ShowAllHolder reads it in bind.
         */
        final View.OnClickListener listener;

        public ShowAllButton(int titleRes, View.OnClickListener listener) {
            this.titleRes = titleRes;
            this.listener = listener;
        }
    }
}
