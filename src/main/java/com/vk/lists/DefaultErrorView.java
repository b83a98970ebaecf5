/*
 * Builds its layout in code: a vertical, centred column of a message TextView over a Button, laid
 * full width across this FrameLayout. The message starts as a string resource until setMessage
 * replaces it. The retry listener goes straight to the button, so the click that
 * AbstractPaginatedView wires up reaches its PaginationHelper's retry.
 */
package com.vk.lists;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrero.next.R;

/**
 * The plain error view: a message and a retry button.
 */
public class DefaultErrorView extends AbstractErrorView {
    private final TextView messageView;
    public final Button errorButton;

    /**
     * AbstractPaginatedView makes its error view through this constructor.
     */
    public DefaultErrorView(Context context) {
        this(context, null);
    }

    public DefaultErrorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(R.string.liblists_err_text);
        errorButton = new Button(context);
        errorButton.setText(R.string.liblists_err_retry);
        column.addView(messageView);
        column.addView(errorButton);
        addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    @Override
    public void setRetryClickListener(@Nullable OnClickListener listener) {
        // Replaces any listener set before; with null, a click does nothing.
        errorButton.setOnClickListener(listener);
    }
}
