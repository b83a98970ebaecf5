/*
 * An unchecked exception whose public constructors both end in super(null), so an instance carries
 * no message and no cause.
 */
package com.vk.performance.anr;

public final class AnrException extends RuntimeException {
	
    public AnrException() {
        this(null, null, 3);
    }
	
    public AnrException(String message, Throwable cause, int anonymous) {
        this(null);
    }
	
    private AnrException(Throwable cause) {
        super(cause);
    }
}
