package com.renrero.next.live.views.gifts;

import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

/**
 * The gift sheet's bottom sheet: the design library's behaviour, with its state and hideable
 * flag as fields, and a callback told where the sheet is going when it is moved and where it has
 * settled.
 */
public final class LiveBottomSheetBehavior {

    public interface StateCallback {
        void onStateChanged(int state);

        void onStateSettling(int state);
    }

    public boolean hideable;
    public int state;
    private final BottomSheetBehavior<View> behavior = new BottomSheetBehavior<>();
    private StateCallback callback;

    private LiveBottomSheetBehavior(View sheet) {
        ((CoordinatorLayout.LayoutParams) sheet.getLayoutParams()).setBehavior(behavior);
        state = behavior.getState();
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int newState) {
                state = newState;
                if (callback != null && newState != BottomSheetBehavior.STATE_DRAGGING
                        && newState != BottomSheetBehavior.STATE_SETTLING) {
                    callback.onStateChanged(newState);
                }
            }

            @Override
            public void onSlide(View view, float offset) {
            }
        });
    }

    public static LiveBottomSheetBehavior from(View sheet) {
        return new LiveBottomSheetBehavior(sheet);
    }

    public void setBottomSheetCallback(StateCallback callback) {
        this.callback = callback;
    }

    public void setPeekHeight(int peekHeight) {
        behavior.setPeekHeight(peekHeight);
    }

    /** Moves the sheet to the state, first telling the callback where it is going. */
    public void setState(int state) {
        if (callback != null) {
            callback.onStateSettling(state);
        }
        updateState(state);
    }

    /** Moves the sheet to the state without telling the callback. */
    public void updateState(int state) {
        behavior.setHideable(hideable);
        behavior.setState(state);
        this.state = behavior.getState();
    }
}
