/*
 * Checks that a wall post read from the test API server, and a promo button, each come back equal
 * after a round trip through an Android Parcel. The test signs in as user 1, reads the first post
 * on that wall, and likes it. It then reads the wall again and parses the post, so the text, id,
 * like flag and like count all come from the server's answer. It parcels the post, then builds a
 * promo button with an action and track data and parcels that too.
 */
package com.vk.dto.newsfeed.entries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.renrero.next.ApiServerTest;
import com.vk.api.base.ApiRequest;
import com.vk.dto.common.Action;

import org.json.JSONObject;
import org.junit.Test;

/**
 * A post of a wall, read from the server's answer, and a feed's promo button keep all they hold when
 * parcelled from one screen to another.
 */
public class PostTest extends ApiServerTest {

    /**
     * Writes the object into a fresh parcel, rewinds to position 0 so the creator reads from the
     * start, and rebuilds it; the finally block recycles the parcel even if reading throws.
     */
    private static <T> T throughParcel(android.os.Parcelable entry, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            entry.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Runs wall.get for owner 1 and returns the first item; it is called once for the post's id
     * and again after the like, so the second read carries it.
     */
    private static JSONObject wall() throws Exception {
        return new ApiRequest<JSONObject>("wall.get").putParam("owner_id", 1).executeBlocking()
                .getJSONObject("response").getJSONArray("items").getJSONObject(0);
    }

    @Test
    public void aWallPostAndAPromoButtonCrossScreens() throws Exception {
        signIn(1);
        int id = wall().getInt("id");
        new ApiRequest<Object>("likes.add").putParam("type", "post").putParam("owner_id", 1).putParam("item_id", id).executeBlocking();
        // Parsing comes after likes.add, which is why isLiked is true and the like count is 1.
        Post post = Post.fromJson(wall(), null, null);
        assertEquals("Hello, world", post.getText());
        assertEquals("1_" + id, post.getId());
        assertTrue(post.isLiked());
        assertEquals(1, post.getLikesCount());
        Post copy = throughParcel(post, Post.CREATOR);
        assertEquals(post, copy);
        // The copy's like count is read through getLikes, beside the equals check on the whole
        // post.
        assertEquals(1, copy.getLikes());

        PromoButton button = new PromoButton("Try it", "A new way to share", null, new Action("open_url", "https://example.com"), "code", new PromoButton.TrackData(3, 0, "feed"));
        PromoButton buttonCopy = throughParcel(button, PromoButton.CREATOR);
        assertEquals(button, buttonCopy);
        assertEquals("https://example.com", buttonCopy.getAction().getUrl());
        assertEquals(button.getTrackData(), buttonCopy.getTrackData());
    }
}
