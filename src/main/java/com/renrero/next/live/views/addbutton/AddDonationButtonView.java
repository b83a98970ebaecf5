/*
 * An image-button view for the same presenter that shows only the membership state. Members see an
 * added overlay that ignores clicks. Others see an add overlay whose clicks go to the presenter,
 * with the text and second flag unused.
 */
package com.renrero.next.live.views.addbutton;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.View;

import com.renrero.next.R;

public class AddDonationButtonView extends AppCompatImageButton implements AddButtonContract.ButtonView {
    AddButtonContract.ButtonPresenter presenter;
    private boolean isGift;

    public AddDonationButtonView(Context context) {
        this(context, null);
    }

    public AddDonationButtonView(Context context, AttributeSet attrs) {
        // A default style attribute of 0 means no theme button style is applied, unlike
        // AddButtonView, which passes buttonStyle.
        this(context, attrs, 0);
    }

    public AddDonationButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void updateButton(final String text, final boolean showArrow, final boolean isMember) {
        // Removing the listener on the member branch keeps members from triggering the action
        // again from this view. Each non-member update replaces the listener, so at most one is
        // ever set.
        if (isMember) {
            setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_friend_added_overlay));
            setOnClickListener(null);
        } else {
            setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_friend_add_overlay));
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (presenter != null) {
                        presenter.onActionClick();
                    }
                }
            });
        }
    }

    @Override
    public final void onRelease() {
        if (presenter != null) {
            presenter.release();
        }
        // Besides releasing the presenter, stops any view animation still running.
        animate().cancel();
    }

    @Override
    public final void onPause() {
        if (presenter != null) {
            presenter.pause();
        }
    }

    @Override
    public final void onResume() {
        if (presenter != null) {
            presenter.resume();
        }
    }

    public AddButtonContract.ButtonPresenter getPresenter() {
        return this.presenter;
    }

    public void setIsGift(boolean isGift) {
        this.isGift = isGift;
    }

    @Override
    public void setPresenter(AddButtonContract.ButtonPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setVisible(boolean visible) {
    }
}
