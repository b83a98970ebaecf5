/*
 * Request for fave.addLink that carries a link and its text as two parameters, each passed through
 * unchanged.
 */
package com.vk.api.fave;

import com.renrero.next.api.ApiRequest;

public final class AddLink extends ApiRequest
{
    public AddLink( String link, String text )
    {
        super( "fave.addLink" );
        putParam( "link", link );
        putParam( "text", text );
    }
}
