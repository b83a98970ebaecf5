package com.renrero.next;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable span in a text that hands a tap to its listener.
 */
public class TrackActionsModel extends ClickableSpan {
    public interface Listener {
        void onClick();
    }

    private final Listener listener;

    public TrackActionsModel(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.onClick();
    }
}
