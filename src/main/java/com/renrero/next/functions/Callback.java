package com.renrero.next.functions;

/**
 * A result handed back to whoever asked for it (a video loaded by its ids, ...).
 */
public interface Callback {
    Object onResult(Object result);
}
