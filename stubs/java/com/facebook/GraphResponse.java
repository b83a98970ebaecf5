/*
 * Stand-in for the Facebook SDK's Graph API answer (the SDK is not served by a registry): only its error.
 */
package com.facebook;

public final class GraphResponse {
    private final String error;

    GraphResponse(String error) {
        this.error = error;
    }

    /** Why the request failed, or null. */
    public String getError() {
        return error;
    }
}
