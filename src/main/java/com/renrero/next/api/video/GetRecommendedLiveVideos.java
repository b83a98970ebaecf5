/*
 * Fetches recommended live videos and pairs each one with its owner's profile. The constructor
 * sets the request parameters. parseResponse first indexes the returned profiles by uid and the
 * groups by negated id. It then walks the items and looks up each video's ownerId in both maps, so
 * a positive owner id finds a user and a negative one finds a group.
 */
package com.renrero.next.api.video;

import android.support.annotation.Nullable;

import com.vk.api.base.ApiRequest;
import com.vk.dto.common.VideoFile;
import com.renrero.next.UserProfile;
import com.renrero.next.api.models.Group;
import com.renrero.next.api.models.VideoOwner;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GetRecommendedLiveVideos extends ApiRequest
{
    public GetRecommendedLiveVideos(@Nullable String latitude, @Nullable String longitude, @Nullable JSONObject params)
    {
        super( "video.getRecommendedLiveVideos" );
        super.setSecure( true );
        putParam("extended", 1 );
        // Location is sent only when both coordinates are given; a single coordinate is dropped.
        if(latitude != null && longitude != null)
        {
            putParam("latitude", latitude );
            putParam("longitude", longitude );
        }
        if(params != null)
        {
            // Filters are sent as one serialized JSON string.
            putParam("filters", params.toString() );
        }
        putParam("fields", "can_comment,friend_status,photo_50,photo_100,photo_200,first_name_gen,first_name,last_name,nickname,photo_small,photo_medium,photo_big,bdate,city,country,sex,verified,trending" );
    }

    @Override
    public final Object parseResponse(JSONObject response) throws Exception
    {
        JSONObject items = response.getJSONObject( "response" );
        List<VideoOwner> videos = new LinkedList<VideoOwner>();

        HashMap<Integer,Group> groupProfiles = new HashMap<Integer, Group>();
        HashMap<Integer,UserProfile> userProfiles = new HashMap<Integer, UserProfile>();

        JSONArray users = items.getJSONArray( "profiles" );
        for(int i = 0; i < users.length(); i++)
        {
            JSONObject o = users.getJSONObject( i );
            UserProfile p = new UserProfile( o );
            userProfiles.put( p.uid, p );
        }

        JSONArray groups = items.getJSONArray( "groups" );
        for(int i = 0; i < groups.length(); i++)
        {
            JSONObject o = groups.getJSONObject( i );
            Group p = new Group( o );
            // Negating the id lets a group owner id such as -42 match the key of group 42; a
            // duplicate id keeps the last entry.
            groupProfiles.put( -p.id, p );
        }

        JSONArray jsArray = items.getJSONArray( "items" );
        for(int i = 0; i < jsArray.length(); i++)
        {
            JSONObject o = jsArray.getJSONObject( i );
            VideoFile v = new VideoFile( o );
            // The map that lacks the owner yields null, so a VideoOwner normally has one of its
            // two owner slots empty.
            videos.add( new VideoOwner( v, userProfiles.get( v.ownerId ), groupProfiles.get( v.ownerId ) ) );
        }
        return videos;
    }
}
