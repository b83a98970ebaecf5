/*
 * Builds Causation objects from an arbitrary object, deriving the tag, code and throwable from it.
 * All factories are static, alongside a singleton instance.
 */
package com.vk.im.engine.internal.causation;

public final class CausationFactory {
    public static final CausationFactory INSTANCE = new CausationFactory();

    private CausationFactory() { }

    public static final Causation of(Object object) {
        // Delegates with a length of 7.
        return of(object, 7);
    }

    public static final Causation of(Object object, int length) {
        Class cls = CausationUtils.classOf(object);
        String msg = String.valueOf(object);
        // Combines the text hash, class hash and object hash; a null object contributes 0 and is
        // printed as null by String.valueOf.
        int code = msg.hashCode() + 31 * cls.hashCode() + 31 * (object != null ? object.hashCode() : 0);
        Throwable throwable = CausationUtils.createThrowable(msg, length);
        return new Causation(throwable, code, msg, CausationUtils.currentMessage(), object);
    }

    public static Causation of(Object object, int suffix, int suppressed) {
        // Gives the same result as of(object).
        return CausationFactory.of(object);
    }
}
