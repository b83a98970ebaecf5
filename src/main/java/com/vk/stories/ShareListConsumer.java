/*
 * Rx consumer for the share list: it stores the emitted List in the activity's shareList field,
 * then calls updateShareList, in that order.
 */
package com.vk.stories;

import java.util.List;

import io.reactivex.functions.Consumer;

final class ShareListConsumer implements Consumer {
    final ShareStoryActivity activity;

    ShareListConsumer(ShareStoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object result) throws Exception
    {
        List items = (List)result;
        this.activity.shareList = items;
        this.activity.updateShareList();
    }
}
