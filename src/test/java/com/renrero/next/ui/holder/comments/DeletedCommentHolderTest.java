/*
 * Binds two NewsComments in turn to one DeletedCommentHolder while user 1 is signed in. A comment
 * from user 2 shows the block button and a disabled report button; the user's own comment hides
 * both buttons. Reusing the same holder shows that each bind resets the buttons' state, and
 * restore reports the id of the comment bound last.
 */
package com.renrero.next.ui.holder.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.NewsComment;
import com.renrero.next.R;
import com.vk.core.util.AppContextHolder;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * A deleted comment's row offers restore, and block and report only for another author's comment;
 * a reported one keeps its report button disabled.
 */
public class DeletedCommentHolderTest extends ApiServerTest {

    @Test
    public void offersTheActionsTheAuthorAllows() {
        // User 1 becomes the current account, and each comment's fromId is compared with it to
        // tell own comments from others'.
        signIn(1);
        final List<Integer> restored = new ArrayList<>();
        DeletedCommentHolder<NewsComment> holder = new DeletedCommentHolder<>(new FrameLayout(AppContextHolder.context),
                new DeletedCommentHolder.DeletedCommentListener<NewsComment>() {
                    // Returning true here leaves the comment's author as the only thing deciding
                    // whether block is shown.
                    public boolean canBlockUsers() { return true; }
                    public void onBlockClick(NewsComment comment) { }
                    public void onReportClick(NewsComment comment) { }
                    public void onRestoreClick(int id) { restored.add(id); }
                });
        TextView block = holder.itemView.findViewById(R.id.comment_block_btn);
        TextView report = holder.itemView.findViewById(R.id.comment_report_btn);

        NewsComment other = new NewsComment();
        other.id = 7;
        other.fromId = 2;
        // A reported comment must show a disabled report button with the text "Report sent".
        other.isReported = true;
        holder.bindItem(other);
        assertEquals(View.VISIBLE, block.getVisibility());
        assertFalse(report.isEnabled());
        assertEquals("Report sent", report.getText().toString());

        NewsComment own = new NewsComment();
        own.id = 8;
        own.fromId = 1;
        holder.bindItem(own);
        assertEquals(View.GONE, block.getVisibility());
        assertEquals(View.GONE, report.getVisibility());
        holder.itemView.findViewById(R.id.comment_restore_btn).performClick();
        // The click reports 8, the id of the comment bound last, not 7.
        assertEquals(8, (int) restored.get(0));
    }
}
