package com.vk.im.engine.exceptions;

/**
 * A file to upload could not be converted (image compression, video conversion)
 */
public final class FileConversionException extends ImEngineException {

    public FileConversionException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
