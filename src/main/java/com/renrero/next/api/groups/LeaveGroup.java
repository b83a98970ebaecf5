/*
 * Builds the groups.leave request for one group id, with an optional tracking code, and after each
 * emitted result forces a reload of the cached group list through Groups.reload(true).
 */
package com.renrero.next.api.groups;

import android.text.TextUtils;

import com.renrero.next.api.BooleanApiRequest;
import com.renrero.next.data.Groups;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

/**
 * Groups.leave (groupId)
 */
public final class LeaveGroup extends BooleanApiRequest
{

    public LeaveGroup(int gid)
    {
        super("groups.leave");
        putParam("group_id", gid);
    }

    /**
     * A null or empty code is skipped so no blank track_code is sent; returning this lets the call
     * be chained after the constructor.
     */
    public final LeaveGroup setTrackCode(String code)
    {
        if (!TextUtils.isEmpty(code))
            putParam("track_code", code);
        return this;
    }

    @Override
    public final Observable<Boolean> observeDefault()
    {
        // doOnNext runs the reload only when a value is emitted, so a failed request leaves the
        // cache untouched.
        return super.observeDefault().doOnNext(new Consumer<Object>()
        {
            @Override
            public final void accept(Object ignored) throws Exception
            {
                // the cached group list is stale after leaving a group
                Groups.reload(true);
            }
        });
    }
}
