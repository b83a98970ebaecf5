/*
 * Maps the key of the entry picked in a comment's action dialog to one step on that comment,
 * mostly by calling back into the owning PostViewFragment. The caller passes the list of keys in
 * the same order as the dialog's entries, together with the comment, its row holder and the id
 * used for its likes list.
 */
package com.renrero.next.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.vk.profile.ui.ProfileActivities;
import com.renrero.next.NewsComment;
import com.renrero.next.R;
import com.renrero.next.TextFormatter;
import com.renrero.next.api.wall.LikesGetList;
import com.renrero.next.ui.holder.comments.WallCommentHolder;

import java.util.ArrayList;

// Handles the choice made in a comment's action menu.
final class CommentActionListener implements android.content.DialogInterface.OnClickListener {
    final PostViewFragment owner;
    /**
     * Action keys parallel to the dialog entries, so the clicked index which picks the key at the
     * same position.
     */
    final ArrayList items;
    final NewsComment comment;
    final WallCommentHolder holder;
    final int ownerId;
    
    CommentActionListener(PostViewFragment fragment, ArrayList list, NewsComment comment, WallCommentHolder holder, int ownerId) {
        this.owner = fragment;
        this.items = list;
        this.comment = comment;
        this.holder = holder;
        this.ownerId = ownerId;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A key that matches none of the branches below does nothing.
        String action = (String) this.items.get(which);
        if ("profile".equals(action)) {
            new ProfileActivities.ProfileBuilder(this.comment.fromId).open(this.owner.getActivity());
        } else if ("reply".equals(action) || "reply_group".equals(action)) {
            // Both reply keys share one call, and the flag is true only for "reply_group".
            this.owner.replyToComment(this.comment, "reply_group".equals(action));
        } else if ("copy".equals(action)) {
            ((ClipboardManager) this.owner.getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).
                    setText(TextFormatter.stripFormatting(this.comment.rawText).replace("<br/>", "\n"));
            // The copied text is the raw comment with formatting stripped and each "<br/>" turned
            // into a newline; 0 is the short toast length.
            Toast.makeText(this.owner.getActivity(), R.string.text_copied, 0).show();
        } else if ("copy_link".equals(action)) {
            ((ClipboardManager) this.owner.getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).
                    setText(this.owner.getPostLink() + "?reply=" + this.comment.id);
            // The link is the post link plus the comment id, so id 42 gives the post link followed
            // by "?reply=42".
            Toast.makeText(this.owner.getActivity(), R.string.link_copied, 0).show();
        } else if ("like".equals(action)) {
            this.owner.likeComment(this.comment, this.holder);
        } else if ("liked".equals(action)) {
            // ownerId and the comment id pick the comment whose likers are listed.
            new LikesFragments.LikesListBuilder(this.ownerId, this.comment.id).setType(LikesGetList.Type.COMMENT).setExtra(
                    this.owner.getLikesExtra(this.owner.post)
            ).go(this.owner.getActivity());
        } else if ("delete".equals(action)) {
            this.owner.deleteComment(this.comment.id);
        } else if ("edit".equals(action)) {
            this.owner.editComment(this.comment);
        } else if ("report".equals(action)) {
            this.owner.reportComment(this.comment);
        } else if ("repost".equals(action)) {
            this.owner.repostComment(this.comment);
        }
    }
}
