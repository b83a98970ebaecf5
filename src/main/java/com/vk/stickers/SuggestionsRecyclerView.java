package com.vk.stickers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * The row of stickers suggested for a typed word. A long press previews the sticker under the
 * finger, moving on previews the one it reaches, and letting go leaves the preview open with its
 * menu.
 */
public class SuggestionsRecyclerView extends RecyclerView {

    public interface LongTapListener {
        void onStickerLongTap(int stickerId);

        /** The finger is lifted after a long press. */
        void onPreviewHidden();

        /** The long press is taken away (the gesture cancelled). */
        void onLongTapEnd();
    }

    private final GestureDetector detector;
    private LongTapListener longtapListener;
    private boolean longTapping;

    public SuggestionsRecyclerView(Context context) {
        super(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                longTapping = previewAt(e);
            }
        });
    }

    public void setLongtapListener(LongTapListener listener) {
        longtapListener = listener;
    }

    private boolean previewAt(MotionEvent e) {
        View child = findChildViewUnder(e.getX(), e.getY());
        Object id = child == null ? null : child.getTag(StickerResources.Id.id);
        if (longtapListener == null || !(id instanceof Integer)) {
            return false;
        }
        longtapListener.onStickerLongTap((Integer) id);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        detector.onTouchEvent(e);
        if (!longTapping) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                previewAt(e);
                break;
            case MotionEvent.ACTION_UP:
                longTapping = false;
                longtapListener.onPreviewHidden();
                break;
            case MotionEvent.ACTION_CANCEL:
                longTapping = false;
                longtapListener.onLongTapEnd();
                break;
        }
        return true;
    }
}
