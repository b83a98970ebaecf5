/*
 * Adapts a list of feedback messages for a list view: each row is a FeedbackMessageView filled
 * from the message at its position and given that position as its index. The constructor keeps the
 * list it is given, so clear() and add() change what getCount() and getView() read.
 */
package net.hockeyapp.android.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import net.hockeyapp.android.objects.FeedbackMessage;
import net.hockeyapp.android.views.FeedbackMessageView;

public final class MessagesAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FeedbackMessage> messages;

    public MessagesAdapter(Context context, ArrayList<FeedbackMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    public final void clear() {
        if (this.messages != null) {
            this.messages.clear();
        }
    }

    public final void add(FeedbackMessage message) {
        // A null message is dropped, and with a null list both add() and clear() do nothing.
        if (message != null && this.messages != null) {
            this.messages.add(message);
        }
    }

    public final int getCount() {
        // There is no null check here, so a null list throws.
        return this.messages.size();
    }

    public final Object getItem(int position) {
        return this.messages.get(position);
    }

    public final long getItemId(int position) {
        // The position serves as the id, so an id follows the position, not the message.
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        FeedbackMessageView itemView;
        FeedbackMessage msg = this.messages.get(position);

        if (convertView == null) {
            itemView = new FeedbackMessageView(this.context, null);
        } else {
            // Reused views are cast to FeedbackMessageView, which holds because getView only returns
            // FeedbackMessageView instances.
            itemView = (FeedbackMessageView) convertView;
        }

        // A null message still gets a row: its index is set, but its content stays as the new or
        // reused view had it.
        if (msg != null) {
            itemView.setFeedbackMessage(msg);
        }

        itemView.setIndex(position);

        return itemView;
    }
}
