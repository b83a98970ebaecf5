package com.vk.sharing.target;

import com.vk.api.base.ApiCallback;
import com.renrero.next.api.groups.GroupsGet;
import com.renrero.next.api.models.Group;
import com.renrero.next.auth.AuthManager;
import com.vk.im.api.exceptions.VKApiExecutionException;

import java.util.ArrayList;

/**
 * The signed-in user's communities that sharing offers as targets: loaded once and kept until refresh(), after a
 * post or comment may have changed them.
 */
public final class SharingTargetManager {
    private static final SharingTargetManager instance = new SharingTargetManager();
    private ArrayList<Group> targets;

    public static SharingTargetManager getInstance() {
        return instance;
    }

    /** Hands the kept list (a copy) to the callback, loading it first when there is none. */
    public void load(final ApiCallback<Object> callback) {
        final ArrayList<Group> kept = targets;
        if (kept != null) {
            callback.onSuccess(new ArrayList<>(kept));
            return;
        }
        new GroupsGet(AuthManager.getCurrentUser().getUid()).setCallback(new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                targets = (ArrayList<Group>) result;
                callback.onSuccess(new ArrayList<>(targets));
            }

            @Override
            public void onError(VKApiExecutionException error) {
                callback.onError(error);
            }
        }).exec();
    }

    /** Drops the kept list, so the next load asks the server again. */
    public void refresh() {
        targets = null;
    }
}
