/*
 * Tests run against the test API server, signed in as account 1. They check that a video comes
 * back with its owner, community or user, that an added video appears and disappears in the
 * viewer's list, and that a title search finds a match. Each request is run with executeBlocking,
 * so every assertion sees the server's reply.
 */
package com.renrero.next.api.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrero.next.ApiServerTest;
import com.renrero.next.api.models.VideoOwner;
import com.vk.dto.common.VideoFile;

import org.junit.Test;

/**
 * The video requests read the server's videos with their owners, and what the viewer has added.
 */
public class VideoRequestsTest extends ApiServerTest {

    @Test
    public void aLiveVideoComesWithItsCommunity() throws Exception {
        signIn(1);
        // Owner id -1 resolves to a community, so the result carries the group and leaves user
        // null; its id joins owner and video as "-1_1".
        VideoOwner owner = GetVideoById.factory.getOwner(-1, 1, null).executeBlocking();
        assertEquals("-1_1", owner.id);
        assertEquals("Cooking live", owner.video.title);
        assertTrue(owner.video.isLive());
        assertEquals("Cooking Club", owner.group.name);
        assertEquals("Cooking Club", owner.video.ownerName);
        assertNull(owner.user);
    }

    @Test
    public void aUsersVideoComesWithItsAuthorAndIsNotAddedByOthers() throws Exception {
        signIn(1);
        VideoFile video = GetVideoById.factory.getVideo(2, 1, null).executeBlocking();
        assertEquals("Sunset timelapse", video.title);
        assertFalse(video.isLive());
        assertTrue(video.ownerSubscribed); // Anna and Boris are friends
        // The same video 2_1 counts as added when the first argument is 2, the video's owner, but
        // not when it is 1, the signed-in viewer.
        assertEquals(Boolean.FALSE, new IsVideoAdded(1, 2, 1).executeBlocking());
        assertEquals(Boolean.TRUE, new IsVideoAdded(2, 2, 1).executeBlocking());
    }

    @Test
    public void anAddedVideoIsTheViewersUntilRemoved() throws Exception {
        signIn(1);
        // The add returns a positive number on success, which is all this assertion relies on.
        assertTrue(new VideoAdd(2, 1).setTrackCode("feed").executeBlocking() > 0);
        assertEquals(Boolean.TRUE, new IsVideoAdded(1, 2, 1).executeBlocking());
        // The removal takes the viewer id 1 as its third argument and answers TRUE. The next check
        // then finds the video no longer added for that viewer.
        assertEquals(Boolean.TRUE, new VideoRemove(2, 1, 1).executeBlocking());
        assertEquals(Boolean.FALSE, new IsVideoAdded(1, 2, 1).executeBlocking());
    }

    @Test
    public void aSearchFindsTheVideosWhoseTitleMatches() throws Exception {
        signIn(1);
        // Of the server's videos only "Sunset timelapse" matches "sunset", so the first page of up
        // to 20 holds exactly one.
        com.renrero.next.data.VKList<VideoFile> found = new VideoSearchRequest("sunset", 0, 20, false, 0, true, 2).executeBlocking();
        assertEquals(1, found.size());
        assertEquals("Sunset timelapse", found.get(0).title);
    }
}
