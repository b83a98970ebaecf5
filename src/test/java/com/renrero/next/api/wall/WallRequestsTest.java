/*
 * Drives post-menu actions through their request classes and then reads the server's state back,
 * either through raw API calls or through the same request classes. The covered actions are repost
 * and pin, feed ban, unsubscribe and hide, board comment delete, wall list, edit and delete,
 * comments with replies, likes by two accounts, post search and feed paging. The feed checks share
 * feedOwners, which lists each feed item's source id. Tests switch accounts with signIn, and the
 * likes test depends on that order: account 1 likes, account 3 likes, then account 1 takes its
 * like back.
 */
package com.renrero.next.api.wall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrero.next.ApiServerTest;
import com.renrero.next.api.board.BoardDeleteComment;
import com.renrero.next.api.newsfeed.NewsfeedBan;
import com.renrero.next.api.newsfeed.NewsfeedHideItem;
import com.renrero.next.api.newsfeed.NewsfeedRequest;
import com.renrero.next.api.newsfeed.NewsfeedSearch;
import com.renrero.next.api.newsfeed.NewsfeedShowRequest;
import com.renrero.next.api.newsfeed.NewsfeedUnsubscribe;
import com.renrero.next.data.VKFromList;
import com.vk.api.base.ApiRequest;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.dto.newsfeed.entries.Post;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The wall, board and news feed actions of a post's menu, sent to the server as the signed-in account.
 */
public class WallRequestsTest extends ApiServerTest {

    /**
     * Sends a raw API call with one integer parameter and returns its "response" object. A reply
     * without that key throws instead of returning null.
     */
    private static JSONObject call(String method, String key, int value) throws Exception {
        return new ApiRequest<JSONObject>(method).putParam(key, value).executeBlocking().getJSONObject("response");
    }

    @Test
    public void repostsAndPinsOnTheOwnWall() throws Exception {
        signIn(1);
        // Reposting post 1 of owner 2 onto the signed-in wall returns the new post's id. That id
        // is what gets pinned and what the wall must list first.
        final int postId = new WallPublish(2, 1).executeBlocking();
        assertTrue(new WallPin(postId, 1, true).executeBlocking());

        final JSONObject first = call("wall.get", "owner_id", 1).getJSONArray("items").getJSONObject(0);
        assertEquals(postId, first.getInt("id"));
        assertEquals(1, first.getInt("is_pinned"));
        // The repost keeps its source in copy_history, whose first entry names owner 2.
        assertEquals(2, first.getJSONArray("copy_history").getJSONObject(0).getInt("owner_id"));
    }

    @Test
    public void aBannedGroupLeavesTheFeedUntilShownAgain() throws Exception {
        signIn(1);
        // Source id -2 is the community whose posts are in this account's feed. Ban, unsubscribe
        // and hide are each checked by its absence afterwards.
        assertTrue(feedOwners().contains(-2));
        assertTrue(new NewsfeedBan(-2, "feed", null).executeBlocking());
        assertFalse(feedOwners().contains(-2));
        assertTrue(new NewsfeedShowRequest(-2).executeBlocking());
        assertTrue(feedOwners().contains(-2));
    }

    @Test
    public void anUnsubscribedPostLeavesTheFeed() throws Exception {
        signIn(1);
        assertTrue(new NewsfeedUnsubscribe(-2, 1, 0).executeBlocking());
        assertFalse(feedOwners().contains(-2));
    }

    @Test
    public void aHiddenPostLeavesTheFeed() throws Exception {
        signIn(1);
        NewsEntry groupPost = null;
        // Keeps the last feed entry owned by -2. The cast assumes every entry here is a Post, and
        // groupPost stays null if the group has none.
        for (NewsEntry e : new NewsfeedRequest("", 10).executeBlocking()) if (((Post) e).getOwnerId() == -2) groupPost = e;
        assertTrue(NewsfeedHideItem.isSupported(groupPost));
        assertTrue(new NewsfeedHideItem(groupPost, "feed").executeBlocking());
        assertFalse(feedOwners().contains(-2));
    }

    @Test
    public void deletesABoardTopicComment() throws Exception {
        signIn(1);
        assertTrue(new BoardDeleteComment(1, 1).executeBlocking());
        final ApiRequest<JSONObject> comments = new ApiRequest<>("board.getComments");
        comments.putParam("group_id", 1).putParam("topic_id", 1);
        // Topic 1 of group 1 lists no comments after the delete, so the deleted one was its only
        // comment.
        assertEquals(0, comments.executeBlocking().getJSONObject("response").getJSONArray("items").length());
    }

    @Test
    public void aPostIsListedEditedAndDeletedOnTheWall() throws Exception {
        signIn(1);
        // Owner 0 and owner 1 read the same wall here: the post edited through owner 0 is read
        // back through WallGet(1, ...).
        WallGet.Result wall = new WallGet(0, 0, 20, null, null).executeBlocking();
        assertEquals(1, wall.getTotal());
        Post post = (Post) wall.get(0);
        assertEquals("Hello, world", post.getText());
        assertEquals("Anna Petrova", post.getAuthor().getName());

        // The edit passes the post's own attachments back unchanged and returns the post id.
        assertEquals(post.getPostId(), (int) new WallEdit(post.getPostId(), post.getOwnerId(), "Hello again", post.getAttachments()).executeBlocking());
        assertEquals("Hello again", ((Post) new WallGet(1, 0, 20, "owner", null).executeBlocking().get(0)).getText());

        assertTrue(WallDelete.create(post).executeBlocking());
        assertEquals(0, new WallGet(0, 0, 20, null, null).executeBlocking().size());
    }

    @Test
    public void aCommentAndItsReplyGoUnderThePost() throws Exception {
        signIn(1);
        Post post = (Post) new WallGet(2, 0, 20, null, null).executeBlocking().get(0);
        // Reply-to 0 makes a top-level comment; the reply passes the first comment's id, which the
        // server stores in reply_to_comment.
        int first = WallCreateComment.create(post, "Beautiful", 0, null, 0, "feed_inline").executeBlocking();
        int reply = WallCreateComment.create(post, "Thanks", first, null, 0, "feed_inline").executeBlocking();
        JSONObject comments = new ApiRequest<JSONObject>("wall.getComments").putParam("owner_id", 2).putParam("post_id", post.getPostId())
                .executeBlocking().getJSONObject("response");
        assertEquals(2, comments.getInt("count"));
        // Item 1 is the reply, so comments come back oldest first.
        assertEquals(first, comments.getJSONArray("items").getJSONObject(1).getInt("reply_to_comment"));
        assertEquals(reply, comments.getJSONArray("items").getJSONObject(1).getInt("id"));
    }

    @Test
    public void likesAreCountedListedAndTakenBack() throws Exception {
        signIn(1);
        Post post = (Post) new WallGet(2, 0, 20, null, null).executeBlocking().get(0);
        // The first like gives a count of 1 and marks the post liked when read again.
        assertEquals(1, LikesRequest.create(post, true).executeBlocking().likesCount);
        assertTrue(((Post) new WallGet(2, 0, 20, null, null).executeBlocking().get(0)).isLiked());
        signIn(3);
        // A like from account 3 raises the count to 2, and the likes list then reports both.
        assertEquals(2, LikesRequest.create(post, true).executeBlocking().likesCount);
        assertEquals(2, new LikesGetList(LikesGetList.Type.POST, null, 2, post.getPostId(), 0, 20, false, "likes").executeBlocking().getTotal());
        signIn(1);
        // Taking back account 1's like leaves 1, and the list's first entry is then the remaining
        // liker, account 3.
        assertEquals(1, LikesRequest.create(post, false).executeBlocking().likesCount);
        assertEquals("Clara Smirnova", new LikesGetList(LikesGetList.Type.POST, null, 2, post.getPostId(), 0, 20, true, "likes").executeBlocking().get(0).fullName);
    }

    @Test
    public void postsAreFoundOnAWallAndAcrossAllPosts() throws Exception {
        signIn(1);
        // "places" matches one post across all walls, owned by community -2, whose owner resolves
        // to "Travel Notes".
        NewsfeedSearch.List<NewsEntry> everywhere = new NewsfeedSearch("places", "0", 10).executeBlocking();
        assertEquals(1, everywhere.size());
        assertEquals(-2, ((Post) everywhere.get(0)).getOwnerId());
        assertEquals("Travel Notes", ((Post) everywhere.get(0)).getOwner().getName());
        // "club2" names the same community as owner -2, so the match is found; the plain number 2
        // names a different wall, with no match.
        assertEquals(1, new NewsfeedSearch("places", "club2", 0, 10).executeBlocking().size());
        assertEquals(0, new NewsfeedSearch("places", 2, 0, 10).executeBlocking().size());
    }

    @Test
    public void theFeedPagesThroughPostsOfFriendsAndCommunities() throws Exception {
        signIn(1);
        // A page of 2 returns a from token, and passing it back gives the rest. An empty token
        // marks the end, after three posts from owners -2, 2 and 1 together.
        VKFromList<NewsEntry> first = new NewsfeedRequest("", 2).executeBlocking();
        assertEquals(2, first.size());
        VKFromList<NewsEntry> rest = new NewsfeedRequest(first.getFrom(), 2).executeBlocking();
        assertEquals("", rest.getFrom());
        List<Integer> owners = new ArrayList<>();
        for (NewsEntry e : first) owners.add(((Post) e).getOwnerId());
        for (NewsEntry e : rest) owners.add(((Post) e).getOwnerId());
        assertEquals(3, owners.size());
        assertTrue(owners.contains(-2) && owners.contains(2) && owners.contains(1));
    }

    /**
     * Reads up to 50 feed items straight from newsfeed.get and collects each source_id, with
     * communities negative.
     */
    private static List<Integer> feedOwners() throws Exception {
        final JSONArray items = call("newsfeed.get", "count", 50).getJSONArray("items");
        final List<Integer> owners = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) owners.add(items.getJSONObject(i).getInt("source_id"));
        return owners;
    }
}
