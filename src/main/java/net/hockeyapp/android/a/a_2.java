package net.hockeyapp.android.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import net.hockeyapp.android.objects.FeedbackMessage;
import net.hockeyapp.android.views.FeedbackMessageView;

/**
 * List adapter over feedback messages; it keeps the caller's list itself, so changes go both ways.
 */
public final class a_2 extends BaseAdapter {
    private Context a;
    private ArrayList<FeedbackMessage> b;

    public a_2(Context context, ArrayList<FeedbackMessage> messages) {
        this.a = context;
        this.b = messages;
    }

    public final void a() {
        if (this.b != null) {
            this.b.clear();
        }
    }

    public final void a(FeedbackMessage message) {
        // Null messages are skipped, and nothing is added when the list is null.
        if (message != null && this.b != null) {
            this.b.add(message);
        }
    }

    public final int getCount() {
        return this.b.size();
    }

    public final Object getItem(int position) {
        return this.b.get(position);
    }

    public final long getItemId(int position) {
        // Ids are positions, so they are not stable across list changes.
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        FeedbackMessageView itemView;
        FeedbackMessage msg = this.b.get(position);

        if (convertView == null) {
            itemView = new FeedbackMessageView(this.a, null);
        } else {
            // Reused views are cast to FeedbackMessageView, which holds because getView only returns
            // FeedbackMessageView instances.
            itemView = (FeedbackMessageView) convertView;
        }

        if (msg != null) {
            itemView.setFeedbackMessage(msg);
        }

        itemView.setIndex(position);

        return itemView;
    }
}
