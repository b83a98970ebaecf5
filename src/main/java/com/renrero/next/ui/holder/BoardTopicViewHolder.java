/*
 * Builds one board-topic row. The constructor inflates the row without a parent and looks up its
 * views once, bind fills them from a BoardTopic, and clicks go to an optional BoardTopicListener.
 * A tap on the last-comment area and a tap on the whole row both call onLastCommentClick, told
 * apart by the boolean: true for the area, false for the row. A long press asks the listener
 * whether it consumed the event. Every callback reads the topic through getItem, so it sees the
 * item stored by the last bindItem.
 */
package com.renrero.next.ui.holder;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.vk.imageloader.view.VKImageView;
import com.renrero.next.R;
import com.renrero.next.TimeUtils;
import com.renrero.next.api.BoardTopic;

import me.brasavel.appkit.views.UsableRecyclerView;

public final class BoardTopicViewHolder extends BaseViewHolder<BoardTopic> implements View.OnClickListener, UsableRecyclerView.Clickable, UsableRecyclerView.LongClickable {
    @Nullable
    final BoardTopicListener listener;
    VKImageView photo;
    TextView title;
    TextView info;
    TextView lastAuthor;
    TextView lastText;
    TextView lastUpdated;

    public BoardTopicViewHolder(Context context, @Nullable BoardTopicListener listener) {
        super(R.layout.board_topic_row, context);
        this.listener = listener;


        photo = (VKImageView) findView(R.id.board_topic_photo);
        title = (TextView) findView(R.id.board_topic_title);
        info = (TextView) findView(R.id.board_topic_info);
        lastAuthor = (TextView) findView(R.id.board_topic_l_name);
        lastText = (TextView) findView(R.id.board_topic_l_text);
        lastUpdated = (TextView) findView(R.id.board_topic_l_updated);

        findView(R.id.last_comment).setOnClickListener(this);
    }

    @Override
    public void bind(BoardTopic item) {
        // Without a last author the controller is set to null instead of loading, so a reused
        // holder does not keep an earlier topic's photo.
        if (item.lastAuthor != null) {
            photo.load(item.lastAuthor.photo);
        } else {
            photo.setController(null);
        }
        title.setText(item.title);
        // Post count text: for example, numComments 3 picks the plural form for 3 and formats 3
        // into it.
        String inf = itemView.getContext().getResources().getQuantityString(R.plurals.topic_posts, item.numComments, item.numComments);
        // Bits 1 and 2 of flags each add a suffix. flags 3 has both bits and appends the combined
        // fixed_closed string, 1 alone appends the closed one, 2 alone the fixed one, and 0 leaves
        // just the count.
        if ((item.flags & 1) > 0 && (item.flags & 2) > 0) {
            inf += ", " + itemView.getContext().getResources().getString(R.string.topic_info_fixed_closed);
        } else if ((item.flags & 1) > 0) {
            inf += ", " + itemView.getContext().getResources().getString(R.string.topic_info_closed);
        } else if ((item.flags & 2) > 0) {
            inf += ", " + itemView.getContext().getResources().getString(R.string.topic_info_fixed);
        }
        info.setText(inf);
        lastAuthor.setText(item.lastAuthor != null ? item.lastAuthor.fullName : null);
        lastText.setText(item.lastText);
        lastUpdated.setText(TimeUtils.formatTimeAgoDetailed(item.lastUpdated, itemView.getContext().getResources()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.last_comment:
                // The listener is nullable, so without one the click is dropped.
                if (listener != null)
                    listener.onLastCommentClick(getItem(), true);
                break;
        }
    }


    @Override
    public boolean onLongClick() {
        // Returns false without a listener, so the long press is reported as unhandled.
        return listener != null && listener.onTopicLongClick(getItem());
    }


    @Override
    public void onClick() {
        if (listener != null)
            listener.onLastCommentClick(getItem(), false);
    }

    public interface BoardTopicListener {
        void onLastCommentClick(BoardTopic topic, boolean post);

        boolean onTopicLongClick(BoardTopic topic);
    }
}
