/*
 * Binds a wall comment row: author photo, name with a verified badge, text, a date line with an
 * optional reply target, likes and attachments, with taps routed to a CommentListener. The
 * constructor sets the text size once from the "fontSize" preference, so a change to that setting
 * only affects holders created afterwards. bind resets any state left by an earlier comment, since
 * holders are reused. updateLikes can be called again later to refresh only the likes of the bound
 * comment. Taps on reply, likes and the whole row go to the listener, while a tap on the photo
 * opens the author's profile directly.
 */
package com.renrero.next.ui.holder.comments;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vk.common.utils.VerifyInfoHelper;
import com.vk.core.checkbox.TintedDrawable;
import com.vk.core.util.Screen;
import com.vk.dto.common.VerifyInfo;
import com.vk.im.ui.views.image_zhukov.AvatarHelper;
import com.vk.imageloader.view.VKImageView;
import com.vk.newsfeed.holders.attachments.CommentAttachments.AttachmentCallback;
import com.vk.profile.ui.ProfileActivities;
import com.vk.stickers.AnimationViewRegistry;
import com.renrero.next.AttachmentsBinder;
import com.renrero.next.Comment;
import com.renrero.next.R;
import com.renrero.next.TimeUtils;
import com.renrero.next.ViewUtils;
import com.renrero.next.ui.drawables.VerifiedBadgeDrawable;

import me.brasavel.appkit.views.UsableRecyclerView;

public final class WallCommentHolder<T extends Comment> extends BaseCommentHolder implements View.OnClickListener, UsableRecyclerView.Clickable {
    @NonNull
    private final CommentListener<T> listener;
    private VKImageView posterPhoto;
    private TextView postText;
    private TextView posterName;
    private TextView likesView;
    private ImageView replyButton;
    private ViewGroup attachContainer;
    private TextView infoView;
    private final AvatarHelper imageHelper;
    private AnimationViewRegistry likeCounter;

    public interface CommentListener<T extends Comment> extends AttachmentCallback {
        void onReplyClick(T comment);

        void onCommentClick(T comment, WallCommentHolder holder);

        void onLikeClick(T comment, WallCommentHolder holder);
    }

    public WallCommentHolder(ViewGroup parent, CommentListener<T> listener, AnimationViewRegistry likeCounter, AvatarHelper imageHelper) {
        super(R.layout.wall_comment, parent);
        this.listener = listener;
        this.imageHelper = imageHelper;
        this.likeCounter = likeCounter;
        posterPhoto = (VKImageView) findView(R.id.poster_photo);
        posterPhoto.setOnClickListener(this);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(itemView.getContext());
        // The preference is stored as a string: a value of "2" gives 16 + 2 × 2 = 20dp. A
        // non-numeric value makes parseInt throw.
        int fontSizeMul = Integer.parseInt(settings.getString("fontSize", "0"));

        postText = (TextView) findView(R.id.post_view);
        // Each font size step adds 2dp to the base 16dp text size
        postText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 + 2 * fontSizeMul);
        posterName = (TextView) findView(R.id.poster_name_view);
        likesView = (TextView) findView(R.id.post_likes);
        likesView.setOnClickListener(this);
        infoView = (TextView) findView(R.id.post_info_view);
        attachContainer = (ViewGroup) findView(R.id.post_attach_container);
        replyButton = (ImageView) findView(R.id.comment_reply);
        replyButton.setOnClickListener(this);
    }

    private boolean isWideScreen() {
        // Counts as wide on tablets, or whenever the display is wider than it is tall, as in
        // landscape.
        return Screen.isTablet(itemView.getContext()) || getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels;
    }

    public final WallCommentHolder<T> setReplyVisible(boolean visible) {
        ViewUtils.setVisibility(replyButton, visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Applies only if comment is the very object bound here, compared by reference, so a late call
     * for a reused row changes nothing. A count of 0 shows empty text rather than "0".
     */
    public final void updateLikes(Comment comment) {
        if (getItem() == comment) {
            likesView.setSelected(comment.isUserLiked());
            likesView.setText(comment.getLikesCount() > 0 ? String.valueOf(comment.getLikesCount()) : "");
        }
    }

    @Override
    public final void bind(Object object) {
        Comment comment = (Comment) object;
        // A pending highlight runnable stored under this tag is cancelled and the background is
        // cleared, so a highlight started for an earlier comment does not land on this one.
        if(itemView.getTag(R.id.tag_comment_highlight)!=null) {
            itemView.removeCallbacks((Runnable) itemView.getTag(R.id.tag_comment_highlight));
        }
        itemView.setBackgroundDrawable(null);
        posterPhoto.load(comment.getPhoto());
        postText.setText(comment.getText());
        // Keys the animation registry by comment id, so its state follows the comment rather than
        // the reused holder.
        likeCounter.setKey(String.valueOf(comment.getId()));
        SpannableStringBuilder nameBuilder = new SpannableStringBuilder(comment.getOwnerName());
        VerifyInfo verifyInfo = comment.getVerifyInfo();
        // Same badge layout as the profile rows: two non-breaking spaces are appended and the
        // badge is drawn over the second one.
        if (verifyInfo != null && verifyInfo.isVerified()) {
            nameBuilder.append('\u00a0');
            nameBuilder.append('\u00a0');
            nameBuilder.setSpan(new VerifiedBadgeDrawable(VerifyInfoHelper.Companion.getVerifyIcon(verifyInfo, itemView.getContext())), nameBuilder.length() - 1, nameBuilder.length(), 0);
        }
        posterName.setText(nameBuilder);
        if (comment.getReplyToUserName() != null) {
            // The second argument to formatDateTime is true on narrow screens and false on wide
            // ones, in both branches.
            infoView.setText(getFormattedString(R.string.comments_reply_format, new Object[]{TimeUtils.formatDateTime(comment.getDate(), !isWideScreen()), comment.getReplyToUserName()}));
        } else {
            infoView.setText(TimeUtils.formatDateTime(comment.getDate(), !isWideScreen()));
        }
        postText.setVisibility(comment.getText().length() > 0 ? View.VISIBLE : View.GONE);
        likesView.setCompoundDrawablesWithIntrinsicBounds(new TintedDrawable(getResources().getDrawable(R.drawable.ic_like_outline_16_xml), getResources().getColorStateList(R.color.post_counters_icon)), null, null, null);
        updateLikes(comment);
        // Old attachment views are removed first so nothing from a previous comment is left
        // behind. AttachmentsBinder then fills the container and receives the listener as its
        // attachment callback.
        attachContainer.removeAllViews();
        if (comment.getAttachments().size() > 0) {
            attachContainer.setVisibility(View.VISIBLE);
            AttachmentsBinder.bind(comment.getId(), comment.getAttachments(), attachContainer, listener, likeCounter, imageHelper);
        } else {
            attachContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onClick(View view) {
        // Dispatch is by view id. The poster photo opens the profile for the comment's fromId
        // without going through the listener.
        switch (view.getId()) {
            case R.id.comment_reply:
                ((CommentListener) listener).onReplyClick((Comment) getItem());
                return;
            case R.id.poster_photo:
                new ProfileActivities.ProfileBuilder(((Comment) getItem()).getFromId()).open(itemView.getContext());
                return;
            case R.id.post_likes:
                ((CommentListener) listener).onLikeClick((Comment) getItem(), this);
                return;
            default:
                return;
        }
    }

    /**
     * Called for a tap on the row itself through UsableRecyclerView.Clickable, separately from
     * taps on the child views handled above.
     */
    @Override
    public final void onClick() {
        ((CommentListener) listener).onCommentClick((Comment) getItem(), this);
    }
}
