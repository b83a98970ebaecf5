package com.renrero.next.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view of the live screens' labels (gift prices, dialog headers).
 */
public class BadooTextView extends TextView {

    public BadooTextView(Context context) {
        super(context);
    }

    public BadooTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
