/*
 * Request for fave.removeArticle that names the article by its owner id together with the article
 * id.
 */
package com.vk.api.fave;

import com.renrero.next.api.ApiRequest;

public final class RemoveArticle extends ApiRequest
{
    public RemoveArticle( int owner_id, int article_id )
    {
        super( "fave.removeArticle" );
        putParam( "owner_id", owner_id );
        putParam( "article_id", article_id );
    }
}
