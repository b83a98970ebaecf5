/*
 * Turns a DialogsListState into the dialogs list's rows. setState and setComposingState each swap
 * in a new value and redraw the whole list. Rows come first, one per dialog, in list order. A last
 * loading row follows them while state.hasMore is set.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.ui.formatters.DialogTitleFormatter;

/**
 * The dialogs list's rows: one per dialog, and a loading row after them while older dialogs may
 * follow. No state shows no rows.
 */
final class DialogsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A view type that getItemViewType picks by position and onCreateViewHolder uses to choose the
     * holder.
     */
    private static final int TYPE_DIALOG = 0;
    private static final int TYPE_LOADING = 1;

    private final DialogTitleFormatter formatter = new DialogTitleFormatter();
    @Nullable
    private DialogsListState state;
    @Nullable
    private StateComposing composingState;
    private DialogsListEvents events;

    void setState(@Nullable DialogsListState state) {
        this.state = state;
        notifyDataSetChanged();
    }

    void setComposingState(@Nullable StateComposing composingState) {
        this.composingState = composingState;
        notifyDataSetChanged();
    }

    void setEvents(DialogsListEvents events) {
        this.events = events;
    }

    @Override
    public int getItemCount() {
        // With no state yet the list has no rows, not even the loading row.
        if (state == null) {
            return 0;
        }
        // For example, 20 dialogs with hasMore set give 21 rows, and index 20 is the loading row.
        return state.dialogs.size() + (state.hasMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the last dialog can only be the single loading row.
        return position < state.dialogs.size() ? TYPE_DIALOG : TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only dialog holders get the events, so a dialog row can report its clicks.
        return viewType == TYPE_DIALOG ? DialogViewHolder.create(parent, events) : LoadingViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows need no binding, so only dialog holders get data here.
        if (holder instanceof DialogViewHolder) {
            Dialog dialog = state.dialogs.get(position);
            CharSequence title = state.extraInfo.get(dialog.getId());
            // The title from extraInfo for the dialog's id wins; a missing or empty one falls back
            // to a title built from the dialog and the profiles.
            if (title == null || title.length() == 0) {
                title = formatter.format(dialog, state.profiles);
            }
            ((DialogViewHolder) holder).bind(dialog, title, state.metaInfo.get(dialog.getId()));
        }
    }
}
