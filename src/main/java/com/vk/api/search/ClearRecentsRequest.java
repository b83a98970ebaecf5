/*
 * Sends search.clearRecents with no parameters beyond the method name.
 */
package com.vk.api.search;

import com.renrero.next.api.ApiRequest;

public final class ClearRecentsRequest extends ApiRequest {
    public ClearRecentsRequest() {
        super("search.clearRecents");
    }
}
