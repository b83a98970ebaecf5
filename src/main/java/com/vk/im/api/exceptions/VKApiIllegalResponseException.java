package com.vk.im.api.exceptions;

/**
 * The server's answer could not be read
 */
public class VKApiIllegalResponseException extends VKApiException {

    public VKApiIllegalResponseException(Throwable cause) {
        super("Illegal response", cause);
    }

    public VKApiIllegalResponseException(String message) {
        super(message);
    }
}
