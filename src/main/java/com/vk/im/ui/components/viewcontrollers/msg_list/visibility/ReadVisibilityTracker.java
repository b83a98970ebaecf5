/*
 * Maps the list's visible area to item positions so it can mark messages read and drive
 * scroll-related view state. Both update methods fill the reused visibleRect from the view and
 * find the first visible position. They handle no item (a negative position) and position 0 by
 * clearing the scrolled-up state. updateReadState then records the first visible item id,
 * scroll-down visibility and a read offset, and marks the top child read. updateScrollState
 * instead scrolls to the last item when auto-scroll is on and the top child's bottom edge is off
 * screen.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.visibility;

import android.graphics.Rect;
import android.support.annotation.UiThread;

/**
 * Класс для обновления прочитанных сообщений в List
 *
 */
@UiThread
public final class ReadVisibilityTracker {
    private final ListScrollView view;
    private final ItemPositionProvider positions;
    private final Rect visibleRect;
    private final Rect childRect;

    public ReadVisibilityTracker(ListScrollView view, ItemPositionProvider positions) {
        this.view = view;
        this.positions = positions;
        // обьекты для переиспользования
        this.visibleRect = new Rect();
        this.childRect = new Rect();
    }

    public final void updateReadState() {
        view.getVisibleRect(visibleRect);
        int firstItemPos = positions.findFirstVisiblePosition(visibleRect);
        if (firstItemPos < 0) {
            view.setScrolledUp(false);
        } else if (firstItemPos == 0) {
            view.setScrolledUp(false);
            // At position 0, markRead is called with position 1 and the flag true.
            positions.markRead(firstItemPos + 1, true);
        } else {
            long firstItemId = positions.getItemId(firstItemPos);
            view.setFirstVisibleItemId(firstItemId);
            // The scroll-down control is shown from position 2 on; at position 1 it is hidden.
            view.setScrollDownVisible(firstItemPos >= 2);

            int topChildPos = positions.findTopChildPosition(visibleRect);
            if (topChildPos < 0) {
                view.setLastReadOffset(0);
            } else {
                positions.getChildRect(topChildPos, childRect);
                int top = visibleRect.top;
                int bottom = visibleRect.bottom;
                int childTop = childRect.top;

                if (childTop < top) {
                    // верхний элемент виден частично
                    view.setLastReadOffset(0);
                    positions.markRead(topChildPos, false);
                } else {
                    // The offset is the child's top minus the visible bottom, so a child whose top
                    // is at 300 in a visible area ending at 1000 yields -700.
                    int offset = childTop - bottom;
                    view.setLastReadOffset(offset);
                    positions.markRead(topChildPos, true);
                }
            }
        }
    }

    public final void updateScrollState(boolean orientationChanged) {
        view.getVisibleRect(visibleRect);
        int firstItemPos = positions.findFirstVisiblePosition(visibleRect);
        if (firstItemPos < 0) {
            view.setScrolledUp(false);
        } else if (firstItemPos == 0) {
            view.setScrolledUp(false);
        } else if (!view.isAutoScrollEnabled()) {
            return;
        } else {
            long firstItemId = positions.getItemId(firstItemPos);
            int topChildPos = positions.findTopChildPosition(visibleRect);
            boolean lastChildVisible = false;
            view.setFirstVisibleItemId(firstItemId);

            if (topChildPos >= 0) {
                positions.getChildRect(topChildPos, childRect);
                int listTop = visibleRect.top;
                int listBottom = visibleRect.bottom;
                int childBottom = childRect.bottom;
                // Visible means the child's bottom edge lies between the visible top and bottom,
                // inclusive. With no top child the flag stays false, so a scroll happens.
                lastChildVisible =  listTop <= childBottom && listBottom >= childBottom;
            }
            // прокручиваем, только если нижний край элемента не виден
            if (!lastChildVisible) {
                view.scrollToLast(true, orientationChanged);
            }
        }
    }
}
