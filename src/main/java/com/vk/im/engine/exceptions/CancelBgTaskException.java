package com.vk.im.engine.exceptions;

/**
 * A background task was cancelled; the reason says why
 */
public final class CancelBgTaskException extends ImEngineException {

    public CancelBgTaskException(String message, String reason) {
        super(message + ": " + reason);
    }
}
