package com.vk.im.engine.exceptions;

/**
 * A background task stored by an earlier session could not be run again
 */
public final class NonRestorableBgTaskException extends ImEngineException {

    public NonRestorableBgTaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
