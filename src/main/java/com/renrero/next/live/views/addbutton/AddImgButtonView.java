/*
 * Shows the presenter's membership state as an image button. The add icon forwards clicks to the
 * presenter, while the added icon ignores clicks and fades away after a pause. Lifecycle calls are
 * passed to the presenter, and release also stops the fade.
 */
package com.renrero.next.live.views.addbutton;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.View;

import com.renrero.next.R;

public class AddImgButtonView extends AppCompatImageButton implements AddButtonContract.ButtonView {
    AddButtonContract.ButtonPresenter presenter;

    public AddImgButtonView(Context context) {
        this(context, null);
    }

    public AddImgButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddImgButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void updateButton(final String text, final boolean showArrow, final boolean isMember) {
        if (isMember) {
            setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_live_friend_added));
            setOnClickListener(null);
        } else {
            setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_live_adduser));
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (presenter != null) {
                        presenter.onActionClick();
                    }
                }
            });
        }
        // For members the icon stays fully visible for 3000 ms, then fades to transparent over 300
        // ms. Alpha 0 does not change visibility, so the view still takes its space in layout.
        if (isMember) {
            animate().cancel();
            animate().alpha(0f)
                    .setDuration(300)
                    .setStartDelay(3000)
                    .start();
        } else {
            // Cancelling first stops a delayed fade started by an earlier member update from still
            // running and hiding the add icon; opacity is then restored at once.
            animate().cancel();
            setAlpha(1f);
        }
    }

    @Override
    public final void onRelease() {
        if (presenter != null) {
            presenter.release();
        }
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

    @Override
    public void setPresenter(AddButtonContract.ButtonPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }
}
