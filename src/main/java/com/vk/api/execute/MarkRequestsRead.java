package com.vk.api.execute;

import com.renrero.next.api.BooleanApiRequest;

/**
 * Marks friend requests as read; takes no parameters.
 */
public final class MarkRequestsRead extends BooleanApiRequest
{
    public MarkRequestsRead()
    {
        super( "friends.markRequestsRead" );
    }
}
