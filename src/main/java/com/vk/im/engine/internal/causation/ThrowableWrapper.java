/*
 * Adapts an existing Causation to Causable, so it can be passed as the cause object of a new
 * Causation and become that Causation's cause. The causation is fixed at construction, and
 * setCausation leaves it unchanged.
 */
package com.vk.im.engine.internal.causation;

final class ThrowableWrapper implements Causable {
    private final Causation cause;

    public ThrowableWrapper(Causation cause) {
        this.cause = cause;
    }

    @Override
    public final Causation getCausation() {
        return cause;
    }

    @Override
    public final void setCausation(Object cause) {
    }

    @Override
    public final String toString() {
        return "ThrowableWrapper(" + ((this.cause == null) ? null : this.cause.getThrowable()) + "\n\tcaused by " + this.cause + ')';
    }
}
