package com.renrero.next.functions;

/**
 * Hears a dragged row's state (ItemTouchHelper's ACTION_STATE_*).
 */
public interface DragStateListener {
    void onDragStateChanged(int state);
}
