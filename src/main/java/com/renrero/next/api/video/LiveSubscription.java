/*
 * Calls video.liveSubscribe or video.liveUnsubscribe, chosen by the flag, for one owner id.
 */
package com.renrero.next.api.video;

import com.vk.api.base.ApiRequest;

public final class LiveSubscription extends ApiRequest
{
    public LiveSubscription(int userOrGroupId, boolean isSubscribe)
    {
        super(isSubscribe ? "video.liveSubscribe" : "video.liveUnsubscribe");
        putParam("owner_id", userOrGroupId );
    }
}
