package com.renrero.next.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.renrero.next.R;

/**
 * A video's duration label; a small attachment shows its play icon in it instead of the large one.
 */
public class DurationView extends AppCompatTextView {

    public DurationView(Context context) {
        super(context);
    }

    public DurationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayIconVisibility(boolean visible) {
        setCompoundDrawablesWithIntrinsicBounds(visible ? R.drawable.ic_play_16dp : 0, 0, 0, 0);
    }
}
