/*
 * Shows a list of UserNotification items in a RecyclerView, choosing each row's view type and
 * holder through NotificationHolder.Factory. Items are shown only while mode is 0; any other mode
 * reports zero items. setMode rebinds everything only when the mode really changes.
 */
package com.vk.newsfeed.items.notifications;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.vk.lists.BaseListAdapter;
import com.vk.newsfeed.ModeAwareAdapter;
import com.renrero.next.data.UserNotification;
import com.renrero.next.ui.recyclerview.SpanSizeLookup;

import java.util.ArrayList;

public final class NotificationsAdapter extends BaseListAdapter implements ModeAwareAdapter, SpanSizeLookup {
    private int mode;

    @Override
    public final int getSpanSize(int position) {
        // Every row takes 6 spans, whatever its position.
        return 6;
    }

    @Override
    public final void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getItemCount() {
        if (this.mode == 0) {
            return getItems().size();
        }
        return 0;
    }

    @Override
    public final int getItemViewType(int position) {
        ArrayList<UserNotification> items = getItems();
        // When the list is null the factory gets null rather than an item; a position outside a
        // non-null list still throws from ArrayList.get.
        return NotificationHolder.Factory.getViewType(items != null ? items.get(position) : null);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        NotificationHolder notificationHolder = (NotificationHolder) viewHolder;
        ArrayList<UserNotification> items = getItems();
        // As in getItemViewType, a null list binds the holder with null.
        UserNotification userNotification = items != null ? items.get(position) : null;
        notificationHolder.bind(userNotification);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return NotificationHolder.Factory.create(parent, viewType);
    }
}
