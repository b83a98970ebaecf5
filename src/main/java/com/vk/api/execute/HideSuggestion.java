/*
 * Builds a friends.hideSuggestion request that names its target either by user id or by access
 * key, with an optional ref added through withRef.
 */
package com.vk.api.execute;

import android.text.TextUtils;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

public final class HideSuggestion extends ApiRequest<Integer>
{
    public HideSuggestion( int user_id )
    {
        this( user_id, null );
    }

    public HideSuggestion( int user_id, String access_key )
    {
        super( "friends.hideSuggestion" );

        // The key replaces the id only when a non-empty key comes with id 0: (0, "k") sends
        // access_key, while (5, "k") or (0, null) send user_id.
        if( !TextUtils.isEmpty( access_key ) && user_id == 0 )
            putParam( "access_key", access_key );
        else
            putParam( "user_id", user_id );
    }

    @Override
    public Integer parseResponse( final JSONObject response ) throws Exception
    {
        // The reply body is never read, so any response that reaches parsing yields 1.
        return 1;
    }

    public HideSuggestion withRef( String ref )
    {
        // A null or empty ref is skipped.
        if( !TextUtils.isEmpty( ref ) )
            putParam( "ref", ref );

        return this;
    }
}
