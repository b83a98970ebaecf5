/*
 * A frame layout that hosts donation item views and forwards clear, pause and release calls to its
 * presenter. The presenter comes from outside through setPresenter; until then those calls do
 * nothing. Items are added as children of the frame at full width.
 */
package com.renrero.next.live.views.donation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.renrero.next.live.views.donation.DonationContract.DonationPresenter;
import com.renrero.next.live.views.donation.DonationContract.DonationView;
import com.renrero.next.live.views.donation.item.DonationItemView;

public final class DonationViewImpl extends FrameLayout implements DonationView {
    private DonationPresenter presenter;

    public DonationViewImpl(final Context context) {
        this(context, null);
    }

    private DonationViewImpl(final Context context, final AttributeSet attrs) {
        this(context, null, 0);
    }

    private DonationViewImpl(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, 0);
    }

    @Override
    public void setPresenter(@NonNull final DonationPresenter presenter) {
        this.presenter = presenter;
    }

    public DonationPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void addItem(@NonNull final DonationItemView itemView) {
        // The item takes the full width and its own height.
        itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // A FrameLayout stacks its children, so a new item is drawn over an earlier one that may
        // still be sliding out.
        addView(itemView);
    }

    @Override
    public void clearQueues() {
        if (presenter != null) {
            // Routes through the presenter, which dismisses every queued item view and resets the
            // shown one.
            presenter.clearQueues();
        }
    }

    @Override
    public void pause() {
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void release() {
        if (presenter != null) {
            presenter.release();
        }
    }

}
