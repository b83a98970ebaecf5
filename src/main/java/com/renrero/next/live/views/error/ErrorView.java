/*
 * Shows an error message with an optional retry button inside an inflated layout. showError sets
 * the text and the listener and decides whether the button appears. A click calls whatever
 * listener is current, and release drops it so later clicks do nothing.
 */
package com.renrero.next.live.views.error;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vk.core.util.Screen;
import com.renrero.next.R;

public class ErrorView extends FrameLayout implements ErrorContract.ErrorView2 {
    private final Button retryButton;
    private final TextView messageView;
    private ErrorContract.RetryListener retryListener;
    private String title;
    private String buttonText;
    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int smallPadding = Screen.dp(2.0f);
        int largePadding = Screen.dp(12.0f);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true makes the layout's views children of this frame and
        // returns the frame itself, which is what the two lookups below search.
        View view = inflater.inflate(R.layout.live_error, this, true);
        retryButton = (Button)view.findViewById(R.id.liveErrorButton);
        messageView = (TextView)view.findViewById(R.id.liveErrorText);
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The listener is read at click time, so a later showError or release changes what
                // a click does without rebinding the button.
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
    }

    @Override
    public void onStart() {

    }
    @Override
    public void onStop() {

    }
    public void applyTextStyle(int textColor, int shadowColor, boolean bold) {
        messageView.setTextColor(textColor);
        // The shadow has a 2dp blur radius and no offset, so it spreads evenly on all sides of the
        // text.
        messageView.setShadowLayer(Screen.dp(2.0f), 0, 0, shadowColor);
        // Derives the typeface from the current one so only the weight changes; bold false yields
        // NORMAL.
        messageView.setTypeface(Typeface.create(messageView.getTypeface(), bold ? Typeface.BOLD : Typeface.NORMAL));
    }

    public void showError(String title, String buttonText, ErrorContract.RetryListener listener) {
        this.title = title;
        this.buttonText = buttonText;
        this.retryListener = listener;
        messageView.setText(this.title);
        // A null listener hides the button with GONE so it takes no layout space; buttonText is
        // stored but shown only when a listener is given.
        if (this.retryListener == null) {
            retryButton.setVisibility(GONE);
        }
        else {
            retryButton.setVisibility(VISIBLE);
            retryButton.setText(this.buttonText);
        }
    }
    @Override
    public void release() {
        this.retryListener = null;
    }

    @Override
    public ErrorContract.ErrorPresenter getPresenter() {
        return null;
    }

    @Override
    public void setPresenter(ErrorContract.ErrorPresenter presenter) {

    }

}
