/*
 * Retrofit declarations for two GET endpoints that return the friend IDs and follower IDs of a
 * user, with count passed as a query parameter.
 */
package com.renrero.next.utils;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import java.util.List;

public interface TwitterService {

    /**
     * Response body for both calls, holding the IDs parsed from the JSON.
     */
    final class IdsResponse {
        public List<Long> ids;
    }

    @GET("/1.1/friends/ids.json")
    Call<IdsResponse> friendsList(@Query("user_id") long userId, @Query("count") int count);


    @GET("/1.1/followers/ids.json")
    Call<IdsResponse> followersList(@Query("user_id") long userId, @Query("count") int count);

}
