package com.renrero.next.api.photos;

import static org.junit.Assert.assertEquals;

import com.renrero.next.ApiServerTest;
import com.renrero.next.data.VKList;
import com.vk.dto.photo.Photo;

import org.junit.Test;

/**
 * The photos a user is tagged on come from everyone's albums; a user tagged nowhere gets none.
 */
public class PhotosRequestsTest extends ApiServerTest {

    @Test
    public void theUsersTaggedPhotosComeFromOthersAlbums() throws Exception {
        signIn(1);
        VKList<Photo> anna = new GetUserPhotos(1, 0, 20).executeBlocking();
        assertEquals(1, anna.size());
        assertEquals(2, anna.get(0).ownerId);
        assertEquals("Friends", anna.get(0).text);

        assertEquals(0, new GetUserPhotos(2, 0, 20).executeBlocking().size());
    }
}
