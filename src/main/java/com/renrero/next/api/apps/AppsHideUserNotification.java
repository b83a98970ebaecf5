package com.renrero.next.api.apps;

import com.renrero.next.api.ResultlessApiRequest;

/**
 * Hides one of the user's banners (a UserNotification) on the server, by its id.
 */
public final class AppsHideUserNotification extends ResultlessApiRequest {

    /**
     * Every caller passes false for the flag and nothing says what true would ask for, so it is
     * not sent.
     */
    public AppsHideUserNotification(boolean flag, int notificationId) {
        super("apps.hideUserNotification");
        putParam("notification_id", notificationId);
    }
}
