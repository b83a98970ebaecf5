/*
 * Renders the chat's live events in a RecyclerView. Each event's type code picks the row view: an
 * AnnounceView for codes 1, 8, 10, 11 and 13, or a CommentView for code 2. Binding passes the
 * event and the liveMode flag to that view. The presenter fills and changes the item list through
 * getItems and must then send the matching notify calls. Rows that implement Dismissible are
 * dismissed when they leave the window.
 */
package com.renrero.next.live.views.chat;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.renrero.next.live.api.models.LiveEventModel;
import com.renrero.next.live.views.chat.a.AnnounceView;
import com.renrero.next.live.views.chat.a.CommentView;
import com.renrero.next.live.views.chat.a.Dismissible;

import java.util.ArrayList;
import java.util.List;

public final class LiveChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Mutable list handed out by getItems; this class only reads it.
     */
    private final List<LiveEventModel> items;
    private final LiveChatContract.LiveChatPresenter presenter;
    private boolean liveMode;

    public LiveChatAdapter(LiveChatContract.LiveChatPresenter presenter, boolean liveMode) {
        this.items = new ArrayList<>();
        this.presenter = presenter;
        this.liveMode = liveMode;
    }

    public List<LiveEventModel> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id shifts when an earlier item is removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The raw type code is the view type, so the codes listed in onCreateViewHolder and
        // onBindViewHolder must stay the same.
        return items.get(position).type;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        LiveEventModel item = items.get(position);
        switch (item.type) {
            case 1:
            case 8:
            case 10:
            case 11:
            case 13:
                ((AnnounceView) holder.itemView).bind(item, liveMode);
                break;
            case 2:
                ((CommentView) holder.itemView).bind(item, liveMode);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        switch (viewType) {
            case 1:
            case 8:
            case 10:
            case 11:
            case 13:
                final AnnounceView announceView = new AnnounceView(parent.getContext());
                // Each new row gets the shared presenter, which its actions call back into.
                announceView.setPresenter(presenter);
                return new RecyclerView.ViewHolder(announceView) {
                };
            case 2:
                final CommentView commentView = new CommentView(parent.getContext());
                commentView.setPresenter(presenter);
                return new RecyclerView.ViewHolder(commentView) {
                };
            default:
                return null;
        }
    }

    @Override
    public void onViewDetachedFromWindow(final RecyclerView.ViewHolder holder) {
        // A row is dismissed before super runs, each time it scrolls out or is removed.
        if (holder.itemView instanceof Dismissible) {
            ((Dismissible) holder.itemView).dismiss();
        }
        super.onViewDetachedFromWindow(holder);
    }

}
