/*
 * Parses a post with a note attachment and a link attachment, binds each to its own holder, and
 * checks the title and subtitle of both rows.
 */
package com.vk.newsfeed.holders.attachments;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrero.next.R;
import com.vk.dto.newsfeed.entries.Post;
import com.vk.newsfeed.items.AttachmentItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A note and a link attached to a wall post, as the post's JSON gives them, in their feed rows.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteAttachmentHolderTest {

    @Test
    public void showsTheNoteAndTheLinkOfAWallPost() throws Exception {
        Post post = Post.fromJson(new JSONObject("{\"id\":5,\"owner_id\":1,\"text\":\"Trip\",\"attachments\":["
                + "{\"type\":\"note\",\"note\":{\"id\":1,\"owner_id\":1,\"title\":\"Packing list\",\"view_url\":\"http://127.0.0.1/note1_1\"}},"
                + "{\"type\":\"link\",\"link\":{\"url\":\"http://maps.example.org/trail\",\"title\":\"The trail\"}}]}"), null, null);
        // One list serves as the parent for both holders; each holder is created and bound on its
        // own.
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));

        NoteAttachmentHolder note = new NoteAttachmentHolder(list);
        // Attachments keep the JSON order, so index 0 is the note and index 1 is the link.
        note.bindItem(new AttachmentItem(post, post, 54, post.getAttachmentList().get(0)));
        assertEquals("Packing list", ((TextView) note.itemView.findViewById(R.id.attach_title)).getText().toString());
        // The note's subtitle is its kind label, not its view_url.
        assertEquals("Note", ((TextView) note.itemView.findViewById(R.id.attach_subtitle)).getText().toString());

        LinkAttachmentHolder link = new LinkAttachmentHolder(list);
        link.bindItem(new AttachmentItem(post, post, 44, post.getAttachmentList().get(1)));
        assertEquals("The trail", ((TextView) link.itemView.findViewById(R.id.attach_title)).getText().toString());
        assertEquals("maps.example.org", ((TextView) link.itemView.findViewById(R.id.attach_subtitle)).getText().toString());
    }
}
