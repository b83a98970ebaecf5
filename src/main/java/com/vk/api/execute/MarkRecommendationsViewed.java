package com.vk.api.execute;

import com.renrero.next.api.BooleanApiRequest;

/**
 * Marks new friend recommendations as viewed; takes no parameters.
 */
public final class MarkRecommendationsViewed extends BooleanApiRequest
{
    public MarkRecommendationsViewed()
    {
        super( "friends.markNewRecommendationsAsViewed" );
    }
}
