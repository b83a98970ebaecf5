/*
 * Handles a successful remove-from-menu call: it refreshes the shared games menu cache and then
 * shows a removal toast, without reading the emitted value.
 */
package com.renrero.next.fragments;

import com.vk.core.util.ToastUtils;
import com.vk.menu.GamesMenuCache;
import com.renrero.next.R;

import io.reactivex.functions.Consumer;

final class RemoveFromMenuConsumer implements Consumer<Object> {
    final HtmlGameFragment fragment;

    RemoveFromMenuConsumer(HtmlGameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object o) throws Exception {
        GamesMenuCache.INSTANCE.refresh();
        ToastUtils.showToast(R.string.game_removed_from_menu);
    }
}
