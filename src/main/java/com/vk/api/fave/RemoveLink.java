/*
 * Request for fave.removeLink that names the link by id, by url, or both; a nested factory builds
 * the url-only form.
 */
package com.vk.api.fave;

import com.renrero.next.api.ApiRequest;

public final class RemoveLink extends ApiRequest
{
    public static final Factory FACTORY = new Factory();

    public RemoveLink( String id, String url )
    {
        super( "fave.removeLink" );
        // A null argument is left out, so RemoveLink(null, url) sends only link.
        if( id != null )
            putParam( "link_id", id );
        if( url != null )
            putParam( "link", url );
    }

    public static final class Factory
    {
        /**
         * Only the outer class can create the instance held in FACTORY; fromLink is static and
         * needs no instance.
         */
        private Factory()
        {
        }

        public static RemoveLink fromLink( String url )
        {
            return new RemoveLink( null, url );
        }
    }
}
