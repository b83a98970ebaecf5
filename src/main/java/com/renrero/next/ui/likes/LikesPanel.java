package com.renrero.next.ui.likes;

import android.view.View;
import android.widget.TextView;

import com.renrero.next.R;

/**
 * The like, comment and share bar under an item: a tap on the like toggles it, a long tap lists who
 * liked, a tap on share shares the item. The counts show as the buttons' texts, none for zero.
 */
public final class LikesPanel {

    /** What the bar's taps do to the item. */
    public interface LikesListener {
        void toggleLike();

        void share();

        void openLikes();
    }

    private final TextView likes;
    private final TextView comments;
    private final TextView reposts;
    private LikesListener listener;

    public LikesPanel(View view) {
        likes = view.findViewById(R.id.likes);
        comments = view.findViewById(R.id.comments);
        reposts = view.findViewById(R.id.reposts);
        likes.setOnClickListener(v -> listener.toggleLike());
        likes.setOnLongClickListener(v -> {
            listener.openLikes();
            return true;
        });
        reposts.setOnClickListener(v -> listener.share());
    }

    public void setListener(LikesListener listener) {
        this.listener = listener;
    }

    public void setCounters(boolean liked, boolean reposted, int likesCount, int repostsCount, int viewsCount, int commentsCount) {
        likes.setSelected(liked);
        likes.setText(count(likesCount));
        reposts.setSelected(reposted);
        reposts.setText(count(repostsCount));
        comments.setText(count(commentsCount));
    }

    public void setLikeEnabled(boolean enabled) {
        likes.setEnabled(enabled);
    }

    public void setShareEnabled(boolean enabled) {
        reposts.setEnabled(enabled);
    }

    private static String count(int n) {
        return n > 0 ? String.valueOf(n) : "";
    }
}
