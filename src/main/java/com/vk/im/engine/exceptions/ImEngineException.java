/*
 * Base checked exception for engine failures, built empty, with a message, or with a message and a
 * cause.
 */
package com.vk.im.engine.exceptions;

/**
 * Failure inside the IM engine
 */
public class ImEngineException extends Exception {

    public ImEngineException() {
        super();
    }

    public ImEngineException(String message) {
        super(message);
    }

    public ImEngineException(String message, Throwable cause) {
        super(message, cause);
    }
}
