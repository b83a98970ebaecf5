/*
 * Stand-in for the support library's dynamic-animation module (support-dynamic-animation, which the
 * registry does not serve): a damped spring pulling a value toward its final position.
 */
package android.support.animation;

public final class SpringForce {
    private static final float VALUE_THRESHOLD = 0.001f;

    float finalPosition;
    private float stiffness = 1500f;
    private float dampingRatio = 0.5f;

    SpringForce(float finalPosition) {
        this.finalPosition = finalPosition;
    }

    public SpringForce setStiffness(float stiffness) {
        if (stiffness <= 0) throw new IllegalArgumentException("Spring stiffness constant must be positive.");
        this.stiffness = stiffness;
        return this;
    }

    public SpringForce setDampingRatio(float dampingRatio) {
        if (dampingRatio < 0) throw new IllegalArgumentException("Damping ratio must be non-negative");
        this.dampingRatio = dampingRatio;
        return this;
    }

    /** Integrates {value, velocity} over the time given in 1 ms steps; true once at rest at the end. */
    boolean step(float[] state, long deltaMs) {
        double omega = Math.sqrt(stiffness);
        for (long i = 0; i < deltaMs; i++) {
            double accel = -stiffness * (state[0] - finalPosition) - 2 * dampingRatio * omega * state[1];
            state[1] += accel * 0.001;
            state[0] += state[1] * 0.001;
        }
        float scale = Math.max(1f, Math.abs(finalPosition));
        if (Math.abs(state[0] - finalPosition) < VALUE_THRESHOLD * scale && Math.abs(state[1]) < VALUE_THRESHOLD * 60 * scale) {
            state[0] = finalPosition;
            state[1] = 0;
            return true;
        }
        return false;
    }
}
