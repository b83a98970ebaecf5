/*
 * Shows a placeholder for a deleted comment, with restore, block and report buttons whose clicks
 * go to a DeletedCommentListener. bind decides which buttons appear from the listener's
 * canBlockUsers(), the author id, and whether that id is the signed-in user. It then sets each
 * button's enabled state and label from the comment's reported and author-blocked flags. onClick
 * passes the bound comment for block and report, and only the comment's id for restore.
 */
package com.renrero.next.ui.holder.comments;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vk.core.util.Screen;
import com.renrero.next.Comment;
import com.renrero.next.R;
import com.renrero.next.auth.AuthManager;

public final class DeletedCommentHolder<T extends Comment> extends BaseCommentHolder implements View.OnClickListener {
    @NonNull
    private final DeletedCommentListener<T> listener;
    private TextView restoreButton;
    private TextView blockButton;
    private TextView reportButton;

    public interface DeletedCommentListener<T extends Comment> {
        boolean canBlockUsers();

        void onBlockClick(T t);

        void onReportClick(T t);

        void onRestoreClick(int i);
    }

    public DeletedCommentHolder(ViewGroup parent, @NonNull DeletedCommentListener<T> listener) {
        super(R.layout.deleted_comment, parent);
        this.listener = listener;
        restoreButton = (TextView) findView(R.id.comment_restore_btn);
        restoreButton.setOnClickListener(this);
        blockButton = (TextView) findView(R.id.comment_block_btn);
        blockButton.setOnClickListener(this);
        reportButton = (TextView) findView(R.id.comment_report_btn);
        reportButton.setOnClickListener(this);
    }

    @Override
    public final void bind(Object object) {
        Comment comment = (Comment) object;
        boolean canBlock = false;
        // Blocking needs the listener to allow it, a positive author id and an author other than
        // the current user. Reporting needs only the last of these.
        if (listener.canBlockUsers() && comment.getFromId() > 0 && !AuthManager.isCurrentUser(comment.getFromId())) {
            canBlock = true;
        }
        boolean canReport = !AuthManager.isCurrentUser(comment.getFromId());
        ((LinearLayout) this.itemView).setOrientation((Screen.isTablet(this.itemView.getContext()) || (!canBlock && !canReport)) ? 0 : 1);
        this.blockButton.setVisibility(canBlock ? View.VISIBLE : View.GONE);
        this.reportButton.setVisibility(canReport ? View.VISIBLE : View.GONE);
        // Once a comment is reported, restore is hidden and the report button stays disabled with
        // the sent label. The label is set even when the report button itself is hidden.
        if (comment.isReported()) {
            this.restoreButton.setVisibility(View.GONE);
            this.reportButton.setEnabled(false);
            this.reportButton.setText(R.string.report_sent);
        } else {
            this.restoreButton.setVisibility(View.VISIBLE);
            this.reportButton.setEnabled(true);
            this.reportButton.setText(R.string.report_content);
        }
        // The enabled state and label are reset on both paths because a recycled holder may still
        // carry the previous comment's disabled buttons.
        if (comment.isAuthorBlocked()) {
            this.blockButton.setEnabled(false);
            this.blockButton.setText(R.string.user_blocked);
            return;
        }
        this.blockButton.setEnabled(true);
        this.blockButton.setText(R.string.block_user_long);
    }

    @Override
    public final void onClick(View view) {
        // Buttons are told apart by view id; any other id does nothing.
        switch (view.getId()) {
            case R.id.comment_block_btn:
                ((DeletedCommentListener) this.listener).onBlockClick((Comment) getItem());
                return;
            case R.id.comment_report_btn:
                ((DeletedCommentListener) this.listener).onReportClick((Comment) getItem());
                return;
            case R.id.comment_restore_btn:
                this.listener.onRestoreClick(((Comment) getItem()).getId());
                return;
            default:
                return;
        }
    }
}
