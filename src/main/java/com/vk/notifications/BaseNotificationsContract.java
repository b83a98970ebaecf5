package com.vk.notifications;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.vk.dto.notifications.NotificationItem;
import com.vk.lists.PaginationHelper;

/**
 * The notifications list's screen and its presenter: the presenter keeps the rows and loads them,
 * the screen shows them and tells whether it is the tab in front.
 */
public interface BaseNotificationsContract {

    interface View {
        @Nullable
        FragmentActivity getActivity();

        boolean isTabActive();

        boolean isResumed();

        boolean isListAtTop();

        void scrollToTop();

        /** Notifications after lowerBound are new; upperBound is how many. */
        void setHeaderCounts(@Nullable Integer lowerBound, @Nullable Integer upperBound);

        /** The notification with the outcome of its transfer shown. */
        NotificationItem applyTransferResult(NotificationItem item, boolean accepted);

        PaginationHelper initPagination(NotificationsDataSet dataSet, PaginationHelper.Builder builder);
    }

    interface Presenter extends NotificationsContract.Presenter {
        default void onStop() {
        }

        /** The notification with this id was on the screen. */
        void markViewed(String viewedId);
    }
}
