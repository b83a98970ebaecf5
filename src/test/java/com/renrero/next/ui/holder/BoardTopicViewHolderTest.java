/*
 * Builds a BoardTopicViewHolder with a listener that records its arguments, binds one BoardTopic,
 * and reads the rendered texts by view id. It then clicks the last-comment view and checks what
 * the listener received.
 */
package com.renrero.next.ui.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.api.BoardTopic;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic row shows its post count with its pinned and closed state, the last comment's author and
 * text, and a tap on the last comment asks to open it at that post.
 */
public class BoardTopicViewHolderTest extends ApiServerTest {

    @Test
    public void showsTheTopicAndOpensItsLastComment() {
        final List<Object> opened = new ArrayList<>();
        BoardTopicViewHolder holder = new BoardTopicViewHolder(RuntimeEnvironment.getApplication(), new BoardTopicViewHolder.BoardTopicListener() {
            @Override
            public void onLastCommentClick(BoardTopic topic, boolean post) {
                // The topic and the boolean go into one list, so index 0 holds the topic and index
                // 1 holds the post flag.
                opened.add(topic);
                opened.add(post);
            }

            @Override
            public boolean onTopicLongClick(BoardTopic topic) {
                return false;
            }
        });
        BoardTopic topic = new BoardTopic();
        topic.title = "Rules";
        // With 5 comments the info line must read "5 posts, pinned, closed", so this flags value
        // yields both the pinned and the closed state.
        topic.flags = 3;
        topic.numComments = 5;
        topic.lastAuthor = new UserProfile();
        topic.lastAuthor.fullName = "Anna Smith";
        topic.lastText = "Read them first";
        holder.bindItem(topic);

        assertEquals("5 posts, pinned, closed", ((TextView) holder.itemView.findViewById(R.id.board_topic_info)).getText().toString());
        assertEquals("Anna Smith", ((TextView) holder.itemView.findViewById(R.id.board_topic_l_name)).getText().toString());
        holder.itemView.findViewById(R.id.last_comment).performClick();
        assertSame(topic, opened.get(0));
        // A click on the last comment passes true as the second argument.
        assertEquals(true, opened.get(1));
    }
}
