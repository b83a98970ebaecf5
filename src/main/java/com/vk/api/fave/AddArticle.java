/*
 * Request for fave.addArticle that sends the given url unchanged as its only parameter.
 */
package com.vk.api.fave;

import com.renrero.next.api.ApiRequest;

public final class AddArticle extends ApiRequest
{
    public AddArticle( String url )
    {
        super( "fave.addArticle" );
        putParam( "url", url );
    }
}
