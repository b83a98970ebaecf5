/*
 * Shows one group row with its photo, subtitle, member count and a name that may carry a verified
 * badge; a tap on the row goes to an optional click consumer. The holder inflates through the
 * context-only constructor, so getParent returns null. bind stores derived text on the Group
 * itself, namely membersText and the display title kept in the item's value slot. Each is built on
 * the first bind of a given Group and reused afterwards.
 */
package com.renrero.next.ui.holder;

import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.common.utils.VerifyInfoHelper;
import com.vk.core.util.ContextUtils;
import com.vk.emoji.EmojiManager;
import com.vk.imageloader.view.VKImageView;
import com.renrero.next.R;
import com.renrero.next.api.models.Group;
import com.renrero.next.ui.drawables.VerifiedBadgeDrawable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public final class GroupViewHolder extends BaseViewHolder<Group> implements View.OnClickListener {
    /**
     * Same space-grouped US format as the invite holder: 1234567 formats as "1 234 567".
     */
    private static final DecimalFormat numberFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);

    static {
        DecimalFormatSymbols decimalFormatSymbols = numberFormat.getDecimalFormatSymbols();
        decimalFormatSymbols.setGroupingSeparator(' ');
        numberFormat.setDecimalFormatSymbols(decimalFormatSymbols);
    }

    private TextView title;
    private TextView subtitle;
    @Nullable
    private TextView info;
    private VKImageView photo;
    @Nullable
    private com.renrero.next.callbacks.Consumer<Group> clickListener;

    public GroupViewHolder(ViewGroup parent) {
        super(R.layout.group_item, parent.getContext());

        title = (TextView) findView(R.id.title);
        subtitle = (TextView) findView(R.id.subtitle);
        // findView yields null when the layout has no such view, which is why this field is marked
        // @Nullable and checked in bind.
        info = (TextView) findView(R.id.info);
        photo = (VKImageView) findView(R.id.photo);
        photo.setPlaceholderImage(R.drawable.group_placeholder);

        itemView.setOnClickListener(GroupViewHolder.this);
    }

    public final GroupViewHolder setClickListener(com.renrero.next.callbacks.Consumer<Group> clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    public void bind(Group item) {
        if (item.membersText == null) {
            item.membersText = getQuantityString(R.plurals.groups_followers, item.membersCount, numberFormat.format(item.membersCount));
        }

        photo.load(item.photo);
        // The subtitle is rebuilt on every bind, not cached. When hasVkPay is set, a middle-dot
        // separator and an inline image span are appended.
        final SpannableStringBuilder subtitleString = new SpannableStringBuilder(item.subtitle);
        if (item.hasVkPay) {
            subtitleString.append(" \u00b7 ");
            subtitleString.append(ContextUtils.getImageSpan(itemView.getContext(), R.drawable.vk_pay_inline_badge_14));
        }
        subtitle.setText(subtitleString);
        if (info != null) {
            info.setText(item.membersText);
        }

        CharSequence valueTitle;
        // The cached value differs by branch: a verified group keeps a badged builder, and other
        // groups keep the emoji-replaced name.
        if (item.verifyInfo.isVerified()) {
            valueTitle = (SpannableStringBuilder) item.getValue();
            if (valueTitle == null) {
                // Emoji replacement runs before the spaces are appended, so the span offsets below
                // are counted on the replaced text.
                SpannableStringBuilder nameBuilder = new SpannableStringBuilder(EmojiManager.getInstance().replaceEmoji((CharSequence) item.name));
                valueTitle = nameBuilder;
                nameBuilder.append('\u00A0').append('\u00A0');

                // the badge span covers the last non-breaking space after the name
                nameBuilder.setSpan(new VerifiedBadgeDrawable(VerifyInfoHelper.Companion.getVerifyIcon(item.verifyInfo, itemView.getContext())), nameBuilder.length() - 1, nameBuilder.length(), 0);
                item.setValue(nameBuilder);
            }
        } else {
            valueTitle = (CharSequence) item.getValue();
            if (valueTitle == null) {
                valueTitle = EmojiManager.getInstance().replaceEmoji((CharSequence) item.name);
                item.setValue(valueTitle);
            }
        }
        title.setText(valueTitle);
    }

    @Override
    public void onClick(View v) {
        // Only itemView registers this listener, so no view check is needed here.
        if (clickListener != null) {
            clickListener.accept(getItem());
        }
    }
}
