/*
 * Holds the loading row in the dialogs list. Its view is inflated unattached from the parent's
 * context, and the private constructor leaves create as the only entry point.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrero.next.R;

public final class LoadingViewHolder extends RecyclerView.ViewHolder {

    private LoadingViewHolder(View view) {
        super(view);
    }

    public static LoadingViewHolder create(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vkim_dialogs_list_item_load, parent, false);
        return new LoadingViewHolder(view);
    }

}
