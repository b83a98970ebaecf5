package com.renrero.next.functions;

/**
 * A function of one argument, such as a factory that makes a list's view for its parent.
 */
public interface Callback2<R, A> {
    R call(A a);
}
