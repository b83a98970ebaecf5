package com.renrero.next.api.apps;

import com.renrero.next.api.ResultlessApiRequest;

/**
 * apps.allowNotifications / apps.denyNotifications: whether the game may send the user notifications.
 */
public final class SetAppNotifications extends ResultlessApiRequest {

    public SetAppNotifications(int appId, boolean enabled) {
        super(enabled ? "apps.allowNotifications" : "apps.denyNotifications");
        putParam("app_id", appId);
    }
}
