/*
 * Requests one video with its owner through a server-side execute method. Callers get instances
 * only from the shared factory. getVideo and getVideoAt build requests that yield the VideoFile
 * alone, while getOwner builds a VideoOwnerRequest that asks for more owner fields and yields a
 * VideoOwner. Both parse through parseVideoWithOwner, which builds the video, applies the start
 * offset and load time, and fills the owner display fields from a group or a user.
 */
package com.renrero.next.api.video;

import android.os.SystemClock;
import android.text.TextUtils;

import com.vk.api.base.ApiRequest;
import com.vk.dto.common.VideoFile;
import com.renrero.next.UserProfile;
import com.renrero.next.api.models.Group;
import com.renrero.next.api.models.VideoOwner;

import kotlin.Triple;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds an execute.getVideoById request; parseVideoWithOwner returns the video plus its owner as
 * either a user or a group, with the other slot null.
 */
public class GetVideoById<T> extends ApiRequest<T>
{
    /**
     * Single shared instance; the private Factory constructor allows no other.
     */
    public static final Factory factory = new Factory();

    private final int ownerId;
    /**
     * Requested playback offset in milliseconds, compared against the duration in seconds
     * multiplied by 1000.
     */
    private final long startTime;

    private GetVideoById(int ownerId, int videoId, String accessKey, String fields, long startTime)
    {
        super( "execute.getVideoById" );
        this.ownerId = ownerId;
        this.startTime = startTime;
        if(!TextUtils.isEmpty(accessKey))
        {
            // An access key is appended to the video id, as in 5_7_key, and is also sent on its
            // own; without a key the id is just 5_7.
            putParam("videos", String.valueOf( this.ownerId ) + "_" + videoId + "_" + accessKey );
            putParam("access_key", accessKey );
        }
        else
        {
            putParam("videos", String.valueOf( this.ownerId ) + "_" + videoId );
        }
        putParam("fields", fields);
        putParam("owner_id", this.ownerId );
        putParam("extended", 1 );
        putParam("func_v", 3 );
    }

    protected final Triple<VideoFile,UserProfile,Group> parseVideoWithOwner(JSONObject response) throws JSONException
    {
        JSONObject response2 = response.getJSONObject( "response" );
        JSONObject owner = response2.getJSONObject( "owner" );
        JSONObject video = response2.getJSONObject( "video" );
        VideoFile video2 = new VideoFile( video );
        // Apply the requested start position only when it lies within the video
        if(startTime > 0 && startTime < video2.duration * 1000)
        {
            // For a 120 second video the limit is 120000, so a startTime of 30000 is applied,
            // while 0 or 150000 leaves startPosition untouched.
            video2.startPosition = startTime;
        }
        // The monotonic elapsedRealtime clock stamps the load moment, so changes to the wall clock
        // do not affect it.
        video2.setLoadTime(SystemClock.elapsedRealtime());

        // The owner is read as a group only when both the requested ownerId and the video's userId
        // are zero or negative; otherwise it is read as a user.
        if( ownerId <= 0 && video2.userId <= 0)
        {
            Group g = new Group( owner );
            video2.ownerName = g.name;
            video2.ownerPhoto = g.photo;
            video2.ownerVerifyInfo = g.verifyInfo;
            // Any member_status above 0 counts as subscribed.
            video2.ownerSubscribed = g.memberStatus > 0;
            return new Triple<VideoFile, UserProfile, Group>(video2, null, g);
        }
        else
        {
            UserProfile u = new UserProfile( owner );
            video2.ownerName = u.fullName;
            video2.ownerPhoto = u.photo;
            video2.ownerVerifyInfo = u.verifyInfo;
            video2.ownerFemale = u.isFemale();
            // Only friend_status values 1 and 3 count as subscribed.
            video2.ownerSubscribed = u.friendStatus == 1 || u.friendStatus == 3;
            return new Triple<VideoFile, UserProfile, Group>(video2, u, null);
        }
    }

    public final static class Factory
    {
        private Factory()
        {
        }

        public final GetVideoById<VideoFile> getVideo(int ownerId, int videoId, String accessKey)
        {
            // A startTime of 0 fails the greater-than-zero check, so no start position is set.
            return getVideoAt(ownerId, videoId, accessKey, 0);
        }

        public final GetVideoById<VideoFile> getVideoAt(int ownerId, int videoId, String accessKey, final long startTime)
        {
            return new GetVideoById<VideoFile>(ownerId, videoId, accessKey, "first_name,last_name,photo_50,photo_100,photo_200,name,friend_status,member_status,verified,trending", startTime) {
                @Override
                public final VideoFile parseResponse(JSONObject response) throws JSONException
                {
                    return parseVideoWithOwner(response).getFirst();
                }
            };
        }

        public final GetVideoById<VideoOwner> getOwner(int ownerId, int videoId, String accessKey)
        {
            return new VideoOwnerRequest( ownerId, videoId, accessKey, "is_closed,can_send_friend_request,sex,first_name,last_name,photo_50,photo_100,photo_200,name,friend_status,is_member,member_status,is_video_live_notifications_blocked,verified,trending", 0 );
        }

        public final class VideoOwnerRequest extends GetVideoById<VideoOwner>
        {
            VideoOwnerRequest(int ownerId, int videoId, String accessKey, String fields, long startTime)
            {
                super(ownerId, videoId, accessKey, fields, startTime);
            }

            @Override
            public final VideoOwner parseResponse(JSONObject response)
                    throws JSONException
            {
                Triple<VideoFile, UserProfile, Group> triple = parseVideoWithOwner(response);
                return new VideoOwner(triple.getFirst(), triple.getSecond(), triple.getThird());
            }
        }
    }
}
