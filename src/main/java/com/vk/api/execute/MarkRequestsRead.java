/*
 * Parameterless request for friends.markRequestsRead that takes all its behavior from the base
 * class.
 */
package com.vk.api.execute;

import com.renrero.next.api.ApiRequest;

public final class MarkRequestsRead extends ApiRequest
{
    public MarkRequestsRead()
    {
        super( "friends.markRequestsRead" );
    }
}
