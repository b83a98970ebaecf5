package com.vk.im.api.exceptions;

import java.util.List;

/**
 * The server answered a method with an error: its code and message
 */
public class VKApiExecutionException extends VKApiException {

    private final int code;
    private final String apiMethod;
    private final boolean unhandled;
    private final List<VKApiExecutionException> errors;
    private final boolean userFacing;

    public VKApiExecutionException(int code, String apiMethod, boolean unhandled, String message) {
        this(code, apiMethod, unhandled, message, null);
    }

    public VKApiExecutionException(int code, String apiMethod, boolean unhandled, String message,
                                   List<VKApiExecutionException> errors) {
        this(code, apiMethod, unhandled, message, errors, false);
    }

    public VKApiExecutionException(int code, String apiMethod, boolean unhandled, String message,
                                   List<VKApiExecutionException> errors, boolean userFacing) {
        super(message);
        this.userFacing = userFacing;
        this.code = code;
        this.apiMethod = apiMethod;
        this.unhandled = unhandled;
        this.errors = errors;
    }

    public int getCode() {
        return code;
    }

    /** Access to what the method asked for was denied (the API's error 15). */
    public boolean isAccessError() {
        return code == 15;
    }

    public String getApiMethod() {
        return apiMethod;
    }

    public boolean isUnhandled() {
        return unhandled;
    }

    /**
     * Whether the message is the server's own text for the user (the error_text of its answer)
     */
    public boolean isUserFacing() {
        return userFacing;
    }

    /**
     * The errors of the methods of an execute call, if it had any
     */
    public List<VKApiExecutionException> getErrors() {
        return errors;
    }
}
