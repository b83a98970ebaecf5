/*
 * Holds the state of a button row in the feed: its click listener, visibility and highlight. The
 * view type is fixed at 2, and the click listener stays null until setClickListener is called.
 */
package com.vk.newsfeed.items;

import android.view.View;

import com.vk.dto.newsfeed.entries.NewsEntry;
import com.renrero.next.ui.entries.AttachmentState;

public final class ButtonItem extends AttachmentState {

    private View.OnClickListener clickListener;
    private boolean visible;
    private boolean highlighted;

    public ButtonItem(NewsEntry newEntry, NewsEntry oldEntry, boolean visible, boolean highlighted) {
        super(newEntry, oldEntry, 2);
        this.visible = visible;
        this.highlighted = highlighted;
    }

    public final void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Clears visibility, and the class offers no way to set it back.
     */
    public final void dismiss(boolean shouldDismiss) {
        this.visible = false;
    }

    public final View.OnClickListener getClickListener() {
        return clickListener;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final boolean isHighlighted() {
        return highlighted;
    }
}
