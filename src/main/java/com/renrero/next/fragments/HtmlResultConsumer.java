/*
 * Forwards a successful result unchanged to the page script stored in the callback, through the
 * fragment's callPage; the emitted value must be a String, or the cast fails.
 */
package com.renrero.next.fragments;

import io.reactivex.functions.Consumer;

final class HtmlResultConsumer implements Consumer {
    final HtmlGameCallback callback;

    HtmlResultConsumer(HtmlGameCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object o) throws Exception {
        this.callback.handler.fragment.callPage(this.callback.script, (String) o);
    }
}
