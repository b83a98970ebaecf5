/*
 * Rx error consumer that casts the error to Throwable and passes it to L.d with an empty argument
 * array; the held activity is not touched.
 */
package com.vk.stories;

import com.renrero.next.utils.L;

import io.reactivex.functions.Consumer;

final class ShareErrorConsumer implements Consumer {
    final ShareStoryActivity activity;

    ShareErrorConsumer(ShareStoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object error) throws Exception
    {
        L.d((Throwable)error, new Object[0]);
    }
}
