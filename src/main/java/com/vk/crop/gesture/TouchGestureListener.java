/*
 * Receives drags as offsets that follow the finger, and pinch steps.
 */
package com.vk.crop.gesture;

public interface TouchGestureListener {
    void onDrag(float distanceX, float distanceY);

    void onScale(float centerX, float centerY, float scale);
}
