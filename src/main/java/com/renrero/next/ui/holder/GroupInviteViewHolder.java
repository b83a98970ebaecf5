/*
 * Shows one pending group invitation from a GroupMembership: the group's photo, its name with a
 * verified badge when verified, the member count, and who sent the invite. Accept and decline
 * buttons give way to a status text once the membership has a result. Listeners are set through
 * setListeners after construction. Row taps pass the membership's group to the click consumer, and
 * button taps pass the membership, true or false, and the adapter position to the action listener.
 * bind writes derived text back onto the model: it caches the member count on the group and the
 * badged name in the membership's value slot.
 */
package com.renrero.next.ui.holder;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.common.utils.VerifyInfoHelper;
import com.vk.imageloader.view.VKImageView;
import com.renrero.next.R;
import com.renrero.next.api.models.Group;
import com.renrero.next.api.models.GroupMembership;
import com.renrero.next.callbacks.ActionListener;
import com.renrero.next.callbacks.Consumer;
import com.renrero.next.ui.drawables.VerifiedBadgeDrawable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public final class GroupInviteViewHolder extends BaseViewHolder<GroupMembership> implements View.OnClickListener {
    /**
     * Shared by all instances: a US number format whose grouping separator is replaced by a space,
     * so 12345 formats as "12 345".
     */
    private static final DecimalFormat numberFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);

    static {
        // getDecimalFormatSymbols returns a copy, so the changed symbols must be set back on the
        // format for the space to take effect.
        DecimalFormatSymbols decimalFormatSymbols = numberFormat.getDecimalFormatSymbols();
        decimalFormatSymbols.setGroupingSeparator(' ');
        numberFormat.setDecimalFormatSymbols(decimalFormatSymbols);
    }

    private final TextView title;
    private final TextView subtitle;
    private final TextView info;
    private final VKImageView photo;
    private final TextView acceptButton;
    private final TextView declineButton;
    private final TextView statusText;
    @Nullable
    private Consumer<Group> clickListener;
    @Nullable
    private ActionListener<GroupMembership, Boolean> actionListener;

    public GroupInviteViewHolder(@NonNull ViewGroup parent) {
        super(R.layout.groups_invite_item, parent);

        title = (TextView) findView(R.id.title);
        subtitle = (TextView) findView(R.id.subtitle);
        info = (TextView) findView(R.id.info);
        photo = (VKImageView) findView(R.id.photo);
        acceptButton = (TextView) findView(R.id.positive);
        declineButton = (TextView) findView(R.id.negative);
        statusText = (TextView) findView(R.id.message);

        acceptButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);
        photo.setPlaceholderImage(R.drawable.group_placeholder);
        itemView.setOnClickListener(this);
    }

    public final GroupInviteViewHolder setListeners(@Nullable Consumer<Group> clickListener, @Nullable ActionListener<GroupMembership, Boolean> actionListener) {
        this.clickListener = clickListener;
        this.actionListener = actionListener;
        return this;
    }

    @Override
    public void bind(GroupMembership item) {
        // Computed only once per group object; later binds reuse the stored membersText.
        if (item.group.membersText == null) {
            item.group.membersText = getQuantityString(R.plurals.groups_followers, item.group.membersCount, numberFormat.format(item.group.membersCount));
        }

        photo.load(item.group.photo);
        title.setText(item.group.name);
        subtitle.setText(item.group.membersText);
        int msg;
        // A negative owner id gets the neutral invited_by text. Otherwise the owner's gender picks
        // the feminine or masculine form, and each is formatted with the owner's name.
        if (item.owner.getId() < 0)
            msg = R.string.invited_by;
        else
            msg = item.owner.isFemale() ? R.string.invited_by_f : R.string.invited_by_m;
        info.setText(getFormattedString(msg, item.owner.getName()));

        // Group type 1 gets the decide label instead of accept.
        acceptButton.setText(item.group.type == 1 ? R.string.group_inv_event_decide : R.string.group_inv_accept);

        if (item.group.verifyInfo.isVerified()) {
            SpannableStringBuilder nameBuilder = (SpannableStringBuilder) item.getValue();
            if (nameBuilder == null) {
                nameBuilder = new SpannableStringBuilder(item.group.name);
                // Two non-breaking spaces follow the name, and the badge span covers only the last
                // one. For example, a 3-character name grows to 5 characters and the span runs
                // from 4 to 5, leaving one space between the name and the badge.
                nameBuilder.append('\u00A0').append('\u00A0');

                nameBuilder.setSpan(new VerifiedBadgeDrawable(VerifyInfoHelper.Companion.getVerifyIcon(item.group.verifyInfo, itemView.getContext())), nameBuilder.length() - 1, nameBuilder.length(), 0);
            }
            item.setValue(nameBuilder);
            title.setText(nameBuilder);
        } else {
            title.setText(item.group.name);
        }

        // flagged is a nullable Boolean: null shows both buttons, true shows the accepted text,
        // and false shows the declined text.
        if (item.flagged != null) {
            acceptButton.setVisibility(View.GONE);
            declineButton.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            if (item.flagged)
                statusText.setText(R.string.friend_req_accepted);
            else
                statusText.setText(R.string.friend_req_declined);
        } else {
            acceptButton.setVisibility(View.VISIBLE);
            declineButton.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == itemView) {
            if (clickListener != null) {
                // Passes the group, not the membership, to the click consumer.
                clickListener.accept(getItem().group);
            }
        } else if (view == acceptButton) {
            if (actionListener != null)
                actionListener.onAction(getItem(), true, getAdapterPosition());
        } else if (view == declineButton) {
            if (actionListener != null)
                actionListener.onAction(getItem(), false, getAdapterPosition());
        }
    }
}
