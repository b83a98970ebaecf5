/*
 * Binds a hand-built album attachment to its feed holder and checks the title and the photo count
 * line.
 */
package com.vk.newsfeed.holders.attachments;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrero.next.R;
import com.renrero.next.attachments.AlbumAttachment;
import com.vk.dto.common.Image;
import com.vk.dto.newsfeed.entries.Post;
import com.vk.dto.photo.Photo;
import com.vk.newsfeed.items.AttachmentItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A photo album attached to a post: its title and its photo count.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumAttachmentHolderTest {

    @Test
    public void showsTheAlbumsTitleAndCount() throws Exception {
        Post post = Post.fromJson(new JSONObject("{\"id\":5,\"owner_id\":1}"), null, null);
        // The cover photo is built from an empty size array, so no image data is needed. "Trips"
        // is the title, and the last argument, 3, is the count shown below.
        AlbumAttachment album = new AlbumAttachment(new Photo(new Image(new JSONArray())), 7, 1, "Trips", "", 3);
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        AlbumAttachmentHolder holder = new AlbumAttachmentHolder(list);
        holder.bindItem(new AttachmentItem(post, post, 52, album));

        assertEquals("Trips", ((TextView) holder.itemView.findViewById(R.id.attach_title)).getText().toString());
        // The count is rendered with its noun: 3 becomes "3 photos".
        assertEquals("3 photos", ((TextView) holder.itemView.findViewById(R.id.attach_subtitle)).getText().toString());
    }
}
