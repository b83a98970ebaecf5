/*
 * Parses a comment from API JSON, with its author looked up in owners parsed from a profiles
 * array. It checks the author's name, screen name and photo, the reply target, the like flag and
 * the attachment order. The JSON lists a link, a video and a photo, but they come back photo,
 * video, link, so the order is by type, not by position in the answer.
 */
package com.renrero.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.renrero.next.attachments.LinkAttachment;
import com.renrero.next.attachments.PhotoAttachment;
import com.renrero.next.attachments.VideoAttachment;
import com.vk.dto.newsfeed.Owner;

import org.json.JSONObject;
import org.junit.Test;

/**
 * A comment of the API is read with its author from the answer's owners and its attachments in their sort order.
 */
public class NewsCommentTest extends ApiServerTest {

    @Test
    public void readsAuthorAndAttachmentsInOrder() throws Exception {
        // Owners are keyed by id, so from_id 2 finds this profile.
        SparseArray<Owner> owners = Owner.parseOwners(new JSONObject("{\"profiles\":[{\"id\":2,\"first_name\":\"Boris\","
                + "\"last_name\":\"Petrov\",\"screen_name\":\"boris\",\"photo_100\":\"http://example.com/b.jpg\"}]}"));
        // reply_to_user is negative, so the reply target is a community rather than a user.
        // user_likes 1 marks the comment as liked by the user.
        NewsComment comment = new NewsComment(new JSONObject("{\"id\":5,\"from_id\":2,\"date\":100,\"text\":\"Look\","
                + "\"reply_to_user\":-3,\"likes\":{\"count\":4,\"user_likes\":1},\"attachments\":["
                + "{\"type\":\"link\",\"link\":{\"url\":\"http://example.com/a\",\"title\":\"A page\"}},"
                + "{\"type\":\"video\",\"video\":{\"id\":7,\"owner_id\":2,\"title\":\"Clip\"}},"
                + "{\"type\":\"photo\",\"photo\":{\"id\":8,\"owner_id\":2}}]}"), owners, new SparseArray<String>());

        assertEquals("Boris Petrov", comment.getOwnerName());
        assertEquals("boris", comment.getScreenName());
        assertEquals("http://example.com/b.jpg", comment.getPhoto());
        assertEquals("community", comment.getReplyToUserName());
        assertTrue(comment.isUserLiked());
        // The photo was last in the JSON but comes first.
        assertTrue(comment.getAttachments().get(0) instanceof PhotoAttachment);
        assertTrue(comment.getAttachments().get(1) instanceof VideoAttachment);
        // The link, first in the JSON, ends up last.
        assertEquals("http://example.com/a", ((LinkAttachment) comment.getAttachments().get(2)).link.getUrl());
    }
}
