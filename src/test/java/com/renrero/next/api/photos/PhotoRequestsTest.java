package com.renrero.next.api.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.renrero.next.ApiServerTest;
import com.renrero.next.api.models.Group;
import com.renrero.next.data.VKList;
import com.renrero.next.live.api.groups.LiveApi;
import com.vk.dto.photo.Photo;
import com.vk.im.api.exceptions.VKApiExecutionException;

import java.util.List;

import org.junit.Test;

/**
 * The photo pages read an owner's photos (all, or one album's); a tag is confirmed only by the user it names;
 * a broadcast can be started only in the communities the user runs.
 */
public class PhotoRequestsTest extends ApiServerTest {

    @Test
    public void readsAnOwnersPhotosAllAndByAlbum() throws Exception {
        signIn(1);
        VKList<Photo> all = new GetPhotos(2, 0, 10).executeBlocking();
        assertEquals(1, all.getTotal());
        assertEquals("Friends", all.get(0).text);
        assertEquals(1, new GetAlbumPhotos(2, 1, 0, 10).executeBlocking().size());
        assertEquals(0, new GetAlbumPhotos(2, 2, 0, 10).executeBlocking().size());
    }

    @Test
    public void onlyTheTaggedUserConfirmsATag() throws Exception {
        signIn(2);
        try {
            new ConfirmTag(2, 1, 1).executeBlocking();
            fail("Boris is not the one tagged");
        } catch (VKApiExecutionException expected) {
            assertEquals(100, expected.getCode());
        }
        signIn(1);
        new ConfirmTag(2, 1, 1).executeBlocking();
    }

    @Test
    public void liveTargetsAreTheCommunitiesTheUserRuns() throws Exception {
        signIn(1);
        List<Group> groups = new LiveApi().executeBlocking();
        assertEquals(1, groups.size());
        assertEquals("Cooking Club", groups.get(0).name);
    }
}
