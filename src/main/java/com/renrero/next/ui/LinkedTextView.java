package com.renrero.next.ui;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.renrero.next.R;

/**
 * A text view whose links (the ClickableSpans of its text) take taps, while a tap elsewhere
 * goes to the view itself, so a row holding the text stays clickable.
 */
public class LinkedTextView extends TextView {
    private ClickableSpan pressed;
    private boolean canShowMessageOptions;
    private OnClickListener onLinkClickListener;

    public LinkedTextView(Context context) {
        super(context);
    }

    public LinkedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Hears each tap on a link of the text, after the link has done its own work. */
    public void setOnLinkClickListener(OnClickListener listener) {
        onLinkClickListener = listener;
    }

    /**
     * With options on, a long press copies the text.
     */
    public void setCanShowMessageOptions(boolean canShow) {
        canShowMessageOptions = canShow;
        setLongClickable(canShow);
    }

    @Override
    public boolean performLongClick() {
        if (canShowMessageOptions && !isTextSelectable() && getText().length() > 0) {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(android.content.ClipData.newPlainText(null, getText().toString()));
            android.widget.Toast.makeText(getContext(), R.string.text_copied, android.widget.Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.performLongClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ClickableSpan span = spanAt(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = span;
                break;
            case MotionEvent.ACTION_UP:
                if (pressed != null && pressed == span) {
                    pressed = null;
                    span.onClick(this);
                    if (onLinkClickListener != null) {
                        onLinkClickListener.onClick(this);
                    }
                    return true;
                }
                pressed = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = null;
                break;
        }
        return pressed != null || super.onTouchEvent(event);
    }

    /** The link of the text at the point (in this view's coordinates), or null. */
    public ClickableSpan spanAt(float touchX, float touchY) {
        Layout layout = getLayout();
        if (!(getText() instanceof Spanned) || layout == null)
            return null;
        int x = (int) touchX - getTotalPaddingLeft() + getScrollX();
        int y = (int) touchY - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line))
            return null;
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
