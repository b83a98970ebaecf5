/*
 * Refreshes the shared games menu cache on every emitted value and ignores the value itself;
 * unlike the add and remove handlers, it shows no toast.
 */
package com.renrero.next.fragments;

import com.vk.menu.GamesMenuCache;

import io.reactivex.functions.Consumer;

final class MenuRefreshConsumer implements Consumer<Object> {
    final HtmlGameFragment fragment;

    MenuRefreshConsumer(HtmlGameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object o) throws Exception {
        GamesMenuCache.INSTANCE.refresh();
    }
}
