package com.renrero.next.api.apps;

import com.renrero.next.api.ResultlessApiRequest;

/**
 * apps.sendGameRequest: a game's request (an invitation or a gift the game names by its key) to a user, with the
 * player's message.
 */
public final class AppsSendGameRequest extends ResultlessApiRequest {

    private AppsSendGameRequest(int appId, int userId, String message, String requestKey) {
        super("apps.sendGameRequest");
        putParam("app_id", appId);
        putParam("user_id", userId);
        putParam("text", message);
        putParam("key", requestKey);
    }

    public static AppsSendGameRequest create(int appId, int userId, String message, String requestKey) {
        return new AppsSendGameRequest(appId, userId, message, requestKey);
    }
}
