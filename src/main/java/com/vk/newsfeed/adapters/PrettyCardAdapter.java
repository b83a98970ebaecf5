/*
 * Shows a list of pretty-card attachment cards in a RecyclerView, one PrettyCardHolder per card.
 * setItems swaps the list and rebinds everything, and getItemCount and onBindViewHolder both read
 * the same field and treat null as an empty list.
 */
package com.vk.newsfeed.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.vk.newsfeed.holders.PrettyCardHolder;
import com.renrero.next.attachments.PrettyCardAttachment;

import java.util.List;

public final class PrettyCardAdapter extends RecyclerView.Adapter {

    private List<? extends PrettyCardAttachment.Card> items;

    public final List<PrettyCardAttachment.Card> getItems() {
        return (List<PrettyCardAttachment.Card>) items;
    }

    /**
     * Keeps the given list itself, so a later change to that list shows only after another
     * setItems or a notify call.
     */
    public final void setItems(List<? extends PrettyCardAttachment.Card> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        List<? extends PrettyCardAttachment.Card> items = this.items;
        return items != null
                ? items.size()
                : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only PrettyCardHolder, whatever the
        // view type.
        PrettyCardHolder cardHolder = (PrettyCardHolder) holder;
        List<? extends PrettyCardAttachment.Card> items = this.items;
        if (items != null) {
            cardHolder.bind(items.get(position));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PrettyCardHolder(parent);
    }

}
