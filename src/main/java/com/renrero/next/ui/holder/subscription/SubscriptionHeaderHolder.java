/*
 * Binds a Subscription item into a header row: title, subtitle, description, bill type, icon,
 * next-bill date, and either a cost block or a purchased block. The constructor inflates the
 * layout and caches every child view once, and bind then rewrites all of them for each item, so a
 * reused holder keeps nothing from the previous subscription. The next-bill date comes from a
 * seconds timestamp and is formatted with a localized month-name array.
 */
package com.renrero.next.ui.holder.subscription;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.vk.imageloader.view.VKImageView;
import com.renrero.next.R;
import com.renrero.next.TextViewUtils;
import com.renrero.next.data.Subscription;
import com.renrero.next.ui.holder.BaseViewHolder;

import java.util.Calendar;

import me.brasavel.appkit.c.ViewHelper;

public final class SubscriptionHeaderHolder extends BaseViewHolder {
    private final VKImageView iconView;
    private final TextView nextBillView;
    private final View nextBillTitleView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView descriptionView;
    private final TextView billTypeView;
    private final View costBlock;
    private final View purchasedBlock;
    private final TextView costView;

    /**
     * The layout is inflated by the superclass first, so findView can resolve children. Each id
     * must exist in subscription_header_holder, or the field is null or the cast fails.
     */
    public SubscriptionHeaderHolder(Context context) {
        super(R.layout.subscription_header_holder, context);
        titleView = (TextView) findView(R.id.title);
        subtitleView = (TextView) findView(R.id.subtitle);
        descriptionView = (TextView) findView(R.id.description);
        billTypeView = (TextView) findView(R.id.bill_type);
        nextBillView = (TextView) findView(R.id.next_bill);
        nextBillTitleView = findView(R.id.next_bill_title);
        iconView = (VKImageView) findView(android.R.id.icon);
        costBlock = findView(R.id.cost_block);
        purchasedBlock = findView(R.id.purchased_block);
        costView = (TextView) findView(R.id.cost);
    }

    @Override
    public final void bind(Object item) {
        String textNextBill = null;
        // Only Subscription items are accepted; any other type throws ClassCastException on this
        // cast.
        Subscription data = (Subscription) item;

        titleView.setText(data.title);
        TextViewUtils.setText(subtitleView, data.subtitle, true);
        descriptionView.setText(data.description);
        billTypeView.setText(data.billType);
        // Picks the image size whose width is closest to 40dp. An empty URL clears the controller,
        // so a recycled holder does not keep the previous subscription's icon.
        String url = data.image.getClosestSizeByWidth(ViewHelper.dp(40.0f)).getUrl();
        if (!TextUtils.isEmpty(url))
            iconView.load(url);
        else
            iconView.setController(null);

        // nextBillTime is in seconds; the year is shown only when it differs from the current one
        if (data.nextBillTime > 0) {
            // The calendar starts at the current time, so the current year is read before the
            // calendar is moved to the bill time.
            final Calendar calendar = Calendar.getInstance();
            final int nowYear = calendar.get(Calendar.YEAR);
            // Converts the seconds value to milliseconds.
            calendar.setTimeInMillis(data.nextBillTime * 1000);
            final int day = calendar.get(Calendar.DAY_OF_MONTH);
            final int month = calendar.get(Calendar.MONTH);
            final int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so it indexes months_full directly, and Math.min caps
            // the index at 11. For example, day 5 with month 2 in another year gives "5
            // <months_full[2]> <year>", while in the current year the year is dropped.
            textNextBill = nowYear != year ? String.format("%d %s %d", day, getResources().getStringArray(R.array.months_full)[Math.min(11, month)], year) :
                    String.format("%d %s", day, getResources().getStringArray(R.array.months_full)[Math.min(11, month)]);
        }

        // textNextBill stays null when nextBillTime is zero or negative, and then both the label
        // and the value are hidden.
        if (textNextBill != null) {
            nextBillView.setText(textNextBill);
            nextBillView.setVisibility(View.VISIBLE);
            nextBillTitleView.setVisibility(View.VISIBLE);
        } else {
            nextBillView.setVisibility(View.GONE);
            nextBillTitleView.setVisibility(View.GONE);
        }

        // The cost block shows only for an unpurchased subscription that canPurchase allows, and
        // the purchased block shows only when purchased. Both are hidden when neither holds, yet
        // the price text is still set.
        costBlock.setVisibility(!data.purchased && data.canPurchase() ? View.VISIBLE : View.GONE);
        purchasedBlock.setVisibility(data.purchased ? View.VISIBLE : View.GONE);
        costView.setText(itemView.getContext().getString(R.string.music_subs_buy_price, data.price));
    }
}
