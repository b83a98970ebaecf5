/*
 * Stand-in for the support library's dynamic-animation module (support-dynamic-animation, which the
 * registry does not serve): a named float property of an object that an animation reads and writes.
 */
package android.support.animation;

public abstract class FloatPropertyCompat<T> {
    final String name;

    public FloatPropertyCompat(String name) {
        this.name = name;
    }

    public abstract float getValue(T object);

    public abstract void setValue(T object, float value);
}
