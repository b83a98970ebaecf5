/*
 * One request class covers both directions: the subscribe flag chooses podcasts.subscribe or
 * podcasts.unsubscribe for the given owner.
 */
package com.renrero.next.api.podcasts;

import com.renrero.next.api.BooleanApiRequest;

public final class PodcastSubscription extends BooleanApiRequest
{
    public PodcastSubscription(int ownerId, boolean subscribe)
    {
        super(subscribe ? "podcasts.subscribe" : "podcasts.unsubscribe");
        param("owner_id", ownerId);
    }
}
