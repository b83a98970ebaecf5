package com.vk.im.engine.exceptions;

/**
 * An attach of a message being sent could not be uploaded
 */
public final class AttachUploadException extends ImEngineException {

    public AttachUploadException(String message, Throwable cause) {
        super(message, cause);
    }
}
