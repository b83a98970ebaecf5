/*
 * Stand-in for the support library's dynamic-animation module (support-dynamic-animation, which the
 * registry does not serve): animates a property along a SpringForce to its final position.
 */
package android.support.animation;

public final class SpringAnimation extends DynamicAnimation {
    private final SpringForce spring;
    private final float[] state = new float[2];

    public <K> SpringAnimation(K object, FloatPropertyCompat<K> property, float finalPosition) {
        super(object, property);
        spring = new SpringForce(finalPosition);
    }

    public SpringForce getSpring() {
        return spring;
    }

    @Override
    boolean updateValue(long deltaMs) {
        state[0] = value;
        state[1] = velocity;
        boolean settled = spring.step(state, deltaMs);
        value = state[0];
        velocity = state[1];
        return settled;
    }
}
