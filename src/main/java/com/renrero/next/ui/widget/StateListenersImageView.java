package com.renrero.next.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.vk.imageloader.view.VKImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * An image view that tells which attach-state listeners it holds, so that a reused page can take
 * off the one it was given before.
 */
public class StateListenersImageView extends VKImageView {
    private final List<OnAttachStateChangeListener> listeners = new ArrayList<>();

    public StateListenersImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addOnAttachStateChangeListener(OnAttachStateChangeListener listener) {
        super.addOnAttachStateChangeListener(listener);
        listeners.add(listener);
    }

    @Override
    public void removeOnAttachStateChangeListener(OnAttachStateChangeListener listener) {
        super.removeOnAttachStateChangeListener(listener);
        listeners.remove(listener);
    }

    public List<OnAttachStateChangeListener> getOnAttachStateChangeListeners() {
        return new ArrayList<>(listeners);
    }
}
