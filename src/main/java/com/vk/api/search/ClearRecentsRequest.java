package com.vk.api.search;

import com.renrero.next.api.SimpleApiRequest;

/**
 * Sends "search.clearRecents"; this class adds no parameters.
 */
public final class ClearRecentsRequest extends SimpleApiRequest {
    public ClearRecentsRequest() {
        super("search.clearRecents");
    }
}
