/*
 * Stand-in for the support library's dynamic-animation module (support-dynamic-animation, which the
 * registry does not serve): an animation of one float property driven frame by frame on the main
 * thread's Choreographer until its physics say it has settled; the value is kept within min and max.
 */
package android.support.animation;

import android.view.Choreographer;
import android.view.View;

public abstract class DynamicAnimation implements Choreographer.FrameCallback {

    public static final FloatPropertyCompat<View> ALPHA = new FloatPropertyCompat<View>("alpha") {
        @Override
        public float getValue(View view) {
            return view.getAlpha();
        }

        @Override
        public void setValue(View view, float value) {
            view.setAlpha(value);
        }
    };

    private final Object target;
    private final FloatPropertyCompat<Object> property;
    float value;
    float velocity;
    private boolean startValueSet;
    private float minValue = -Float.MAX_VALUE;
    private float maxValue = Float.MAX_VALUE;
    private boolean running;
    private long lastFrameNanos;

    @SuppressWarnings("unchecked")
    <K> DynamicAnimation(K object, FloatPropertyCompat<K> property) {
        this.target = object;
        this.property = (FloatPropertyCompat<Object>) property;
    }

    public DynamicAnimation setStartValue(float startValue) {
        value = startValue;
        startValueSet = true;
        return this;
    }

    public DynamicAnimation setMinValue(float min) {
        minValue = min;
        return this;
    }

    public DynamicAnimation setMaxValue(float max) {
        maxValue = max;
        return this;
    }

    public boolean isRunning() {
        return running;
    }

    /** Starts from the start value, or from the property's current value when none was set. */
    public void start() {
        if (running) return;
        if (!startValueSet) value = property.getValue(target);
        running = true;
        lastFrameNanos = 0;
        Choreographer.getInstance().postFrameCallback(this);
    }

    public void cancel() {
        if (!running) return;
        running = false;
        Choreographer.getInstance().removeFrameCallback(this);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!running) return;
        long deltaMs = lastFrameNanos == 0 ? 16 : (frameTimeNanos - lastFrameNanos) / 1_000_000;
        lastFrameNanos = frameTimeNanos;
        boolean settled = updateValue(Math.max(deltaMs, 1));
        value = Math.min(Math.max(value, minValue), maxValue);
        property.setValue(target, value);
        if (settled) running = false;
        else Choreographer.getInstance().postFrameCallback(this);
    }

    /** Moves value and velocity on by the time given; true once the animation has come to rest. */
    abstract boolean updateValue(long deltaMs);
}
