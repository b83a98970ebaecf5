package com.vk.im.api.exceptions;

/**
 * The API answered with an error, or with something that is not an answer
 */
public class VKApiException extends Exception {

    public VKApiException(String message) {
        super(message);
    }

    public VKApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
