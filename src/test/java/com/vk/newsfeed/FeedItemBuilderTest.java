/*
 * Parses one post from JSON with a single document attachment and builds its feed rows with
 * FeedItemBuilder. It checks the row view types in order, the layout values of the first and last
 * rows, and that the last string argument, "track", is the referrer on the document row.
 */
package com.vk.newsfeed;

import static org.junit.Assert.assertEquals;

import com.vk.dto.newsfeed.entries.Post;
import com.renrero.next.ui.entries.AttachmentState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A feed post becomes one card of rows: its header, text, attachments and buttons. */
@RunWith(RobolectricTestRunner.class)
public class FeedItemBuilderTest {

    @Test
    public void aPostGetsHeaderTextDocumentAndButtonRows() throws Exception {
        Post post = Post.fromJson(new JSONObject("{source_id: 5, post_id: 7, text: 'Minutes', attachments: [{type: 'doc', "
                + "doc: {id: 1, owner_id: 5, title: 'minutes.pdf', ext: 'pdf', url: 'http://127.0.0.1/minutes.pdf'}}]}"), null, null);
        List<AttachmentState> rows = FeedItemBuilder.INSTANCE.buildFeedItems(post, "feed", "track", true);
        // The types are collected into a list whose text form is compared, so both the number of
        // rows and their order must match.
        List<Integer> types = new ArrayList<>();
        for (AttachmentState row : rows) types.add(row.getViewType());
        // 40: the adapter's document holder
        assertEquals("[0, 2, 40, 1]", types.toString());
        // Only the first and last rows' layout values are pinned, at 2 and 4.
        assertEquals(2, rows.get(0).getLayout());
        assertEquals(4, rows.get(3).getLayout());
        assertEquals("track", rows.get(2).getReferrer());
    }
}
