/*
 * Inflates the broadcast error layout into this frame and wires its retry and cancel buttons to
 * the error presenter. Only the one-argument constructor is public, and the layout inflater needs
 * a public two-argument one, so this view is created in code. The lifecycle callbacks do nothing.
 */
package com.renrero.next.live.views.error2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.renrero.next.R;

public final class BroadcastErrorView extends FrameLayout implements BroadcastErrorContract.ErrorView2 {
    private final Button retryButton;
    private final Button cancelButton;
    private BroadcastErrorContract.ErrorPresenter presenter;

    public BroadcastErrorView(Context context) {
        this(context, null);
    }

    private BroadcastErrorView(Context context, AttributeSet attrs) {
        this(context, null, 0);
    }

    private BroadcastErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as parent with attach set to true adds the inflated content as children of
        // this frame. The returned root is therefore this view, and the lookups search its
        // children.
        View root = inflater.inflate(R.layout.live_broadcast_error, this, true);
        retryButton = (Button) root.findViewById(R.id.broadcast_error_retry_button);
        cancelButton = (Button) root.findViewById(R.id.broadcast_error_cancel_button);
        // Both listeners call the presenter without a null check, so setPresenter must run before
        // either button can be clicked.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.cancel();
            }
        });
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.retry();
            }
        });
        // Being clickable, the frame consumes touches that reach it, so taps on empty areas do not
        // fall through to views behind the error screen.
        setClickable(true);
    }

    @Override
    public final void onRelease() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onResume() {
    }

    public final BroadcastErrorContract.ErrorPresenter getPresenter() {
        return this.presenter;
    }

    @Override
    public final void setPresenter(BroadcastErrorContract.ErrorPresenter presenter) {
        this.presenter = presenter;
    }
}
