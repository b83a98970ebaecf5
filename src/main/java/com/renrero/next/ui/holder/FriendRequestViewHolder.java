/*
 * Shows a friend request or suggestion row for a RequestUserProfile: the name, up to two info
 * lines, an optional message, a mutual-friends strip, and either accept/decline buttons or a
 * status text. The listeners and the decline-hidden option are set through chained setters after
 * construction and are read on each bind or click, so set them before rows are bound. bind also
 * sends a buffered show_user_rec analytics event, deduplicated through Analytics.wasLogged and
 * markLogged. Row taps go to the item-click consumer. Button taps go to the action listener with
 * true for accept or false for decline, plus the adapter position.
 */
package com.renrero.next.ui.holder;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.core.view.PhotoStripView;
import com.vk.imageloader.view.VKImageView;
import com.renrero.next.R;
import com.renrero.next.RequestUserProfile;
import com.renrero.next.TimeUtils;
import com.renrero.next.UserProfile;
import com.renrero.next.callbacks.ActionListener;
import com.renrero.next.callbacks.Consumer;
import com.renrero.next.data.Analytics;

public class FriendRequestViewHolder extends BaseViewHolder<RequestUserProfile> implements View.OnClickListener {
    private final TextView title;
    private final TextView subtitle;
    private final TextView extraSubtitle;
    private final TextView info;
    private final VKImageView photo;
    private final PhotoStripView users;
    private final TextView acceptButton;
    private final TextView declineButton;
    private final TextView statusText;
    private final TextView userMessage;
    @Nullable
    private Consumer<UserProfile> itemClickListener;
    @Nullable
    private ActionListener<RequestUserProfile, Boolean> actionListener;
    /**
     * Only read in the default branch of bind, where it hides the decline button; setDeclineHidden
     * cannot undo it.
     */
    private boolean declineHidden = false;
    /**
     * Appended to the analytics key, so the same user shown from different sources gets separate
     * keys.
     */
    private final String source;

    public FriendRequestViewHolder(@NonNull ViewGroup parent, String source) {
        // Uses the parent-recording constructor, so getParent returns this parent.
        super(R.layout.friend_request_item, parent);

        title = (TextView) findView(R.id.title);
        subtitle = (TextView) findView(R.id.subtitle);
        extraSubtitle = (TextView) findView(R.id.subtitle2);
        userMessage = (TextView) findView(R.id.user_message);
        info = (TextView) findView(R.id.info);
        photo = (VKImageView) findView(R.id.photo);
        users = (PhotoStripView) findView(R.id.users);
        users.setOverlapOffset(0.9f);
        acceptButton = (TextView) findView(R.id.positive);
        declineButton = (TextView) findView(R.id.negative);
        statusText = (TextView) findView(R.id.message);

        acceptButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);
        itemView.setOnClickListener(this);

        this.source = source;
    }

    public final FriendRequestViewHolder setDeclineHidden() {
        declineHidden = true;
        return this;
    }

    public final FriendRequestViewHolder setListeners(@Nullable Consumer<UserProfile> itemClickListener, @Nullable ActionListener<RequestUserProfile, Boolean> actionListener) {
        this.itemClickListener = itemClickListener;
        this.actionListener = actionListener;
        return this;
    }

    @Override
    public void bind(RequestUserProfile item) {
        photo.load(item.photo);
        title.setText(item.fullName);

        // When primaryInfo is present it takes subtitle, and secondaryInfo moves down to
        // extraSubtitle. Without primaryInfo, secondaryInfo moves up into subtitle and
        // extraSubtitle is hidden. When both are empty, both lines are hidden.
        if (TextUtils.isEmpty(item.primaryInfo)) {
            if (TextUtils.isEmpty(item.secondaryInfo)) {
                subtitle.setVisibility(View.GONE);
            } else {
                subtitle.setText(item.secondaryInfo);
                subtitle.setVisibility(View.VISIBLE);
            }
            extraSubtitle.setVisibility(View.GONE);
        } else {
            subtitle.setText(item.primaryInfo);
            subtitle.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(item.secondaryInfo)) {
                extraSubtitle.setVisibility(View.GONE);
            } else {
                extraSubtitle.setText(item.secondaryInfo);
                extraSubtitle.setVisibility(View.VISIBLE);
            }
        }
        declineButton.setText(item.outgoing ? R.string.profile_friend_cancel : R.string.friends_decline);
        // Visibility follows emptiness but the text is set in both cases, so the hidden view still
        // holds the item's message.
        userMessage.setVisibility(TextUtils.isEmpty(item.message) ? View.GONE : View.VISIBLE);
        userMessage.setText(item.message);
        if (item.mutualCount > 0) {
            info.setVisibility(View.VISIBLE);
            users.setVisibility(View.VISIBLE);
            // The mutual-friends text is cached in the item's value slot, so the plural is
            // formatted once per item and reused on later binds of the same item.
            String s = (String) item.getValue();
            if (s == null) {
                s = itemView.getContext().getResources().getQuantityString(R.plurals.num_mutual_friends_req, item.mutualCount, item.mutualCount);
                item.setValue(s);
            }
            info.setText(s);
            users.setCount(item.mutualFriends.length);
            users.setCount(item.mutualFriends.length);
            // One photo is loaded per entry in mutualFriends, so the strip follows the array
            // length rather than mutualCount.
            for (int i = 0; i < item.mutualFriends.length; i++)
                users.load(i, item.mutualFriends[i].photo);
        } else {
            info.setVisibility(View.GONE);
            users.setVisibility(View.GONE);
            // With no mutual friends the strip is cleared, so a reused row drops the photos of the
            // previously bound item.
            users.clear();
        }
        // Precedence: an existing friend wins over an invite, an invite wins over a recorded
        // result, and the normal buttons appear only when result is still null.
        if (item.isFriend) {
            acceptButton.setVisibility(View.GONE);
            declineButton.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.profile_btn_is_friend);
        } else if (item.invite) {
            acceptButton.setText(R.string.friends_recommendations_invite);
            acceptButton.setVisibility(View.VISIBLE);
            declineButton.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
        } else if (item.result != null) {
            acceptButton.setVisibility(View.GONE);
            declineButton.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            // With a result, outgoing requests always show the canceled text. Suggestions and
            // recommendations map true to sent and false to declined, and other requests map true
            // to accepted and false to declined.
            statusText.setText(item.outgoing ? R.string.friend_request_canceled : (item.isSuggestion || item.isRecommendation) ? (item.result ? R.string.friend_req_sent : R.string.friend_suggest_declined) : (item.result ? R.string.friend_req_accepted : R.string.friend_req_declined));
        } else {
            declineButton.setVisibility(declineHidden ? View.GONE : View.VISIBLE);
            acceptButton.setText(R.string.friends_add);
            // Outgoing requests hide accept, leaving only decline (labelled cancel above) unless
            // declineHidden is set.
            acceptButton.setVisibility(item.outgoing ? View.GONE : View.VISIBLE);
            statusText.setVisibility(View.GONE);
        }

        // The key combines server time in seconds, the user id and the source: for example, time
        // 1700, uid 42 and source "search" give "1700_42_search". That key is also sent as the
        // user_ids parameter.
        String uid = TimeUtils.getServerTimeSeconds() + "_" + item.uid + "_" + source;
        if (!Analytics.wasLogged("friend_recomm_view" + uid)) {
            Analytics.event("show_user_rec")
                    .unique()
                    .buffered()
                    .version(1)
                    .param("user_ids", uid)
                    .commit();
            // The key is marked with a duration of 1000*60*60*24 ms, which is 86,400,000 ms or 24
            // hours.
            Analytics.markLogged("friend_recomm_view" + uid, 1000L * 60 * 60 * 24);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == itemView) {
            // Invite rows ignore row taps; only their buttons act.
            if (itemClickListener != null && !item.invite) {
                itemClickListener.accept(getItem());
            }
        } else if (v == acceptButton) {
            if (actionListener != null)
                actionListener.onAction(getItem(), true, getAdapterPosition());
        } else if (v == declineButton) {
            if (actionListener != null)
                actionListener.onAction(getItem(), false, getAdapterPosition());
        }
    }
}
