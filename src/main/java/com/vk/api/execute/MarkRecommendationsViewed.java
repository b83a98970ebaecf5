/*
 * Parameterless request for friends.markNewRecommendationsAsViewed that inherits all its behavior
 * from the base class.
 */
package com.vk.api.execute;

import com.renrero.next.api.ApiRequest;

public final class MarkRecommendationsViewed extends ApiRequest
{
    public MarkRecommendationsViewed()
    {
        super( "friends.markNewRecommendationsAsViewed" );
    }
}
