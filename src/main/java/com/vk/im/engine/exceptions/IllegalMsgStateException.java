package com.vk.im.engine.exceptions;

/**
 * A message is not in the state that an operation on it needs
 */
public class IllegalMsgStateException extends ImEngineException {

    public IllegalMsgStateException(String message) {
        super(message);
    }

    public IllegalMsgStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
