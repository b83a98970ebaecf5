package com.renrero.next.fragments;

import com.vk.core.util.ToastUtils;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.menu.GamesMenuCache;
import com.renrero.next.R;

import io.reactivex.functions.Consumer;

/**
 * Handles a failed add-to-menu call by showing a limit toast for one specific API error code, then
 * reloading the menu cache.
 */
final class AddToMenuErrorConsumer implements Consumer {
    final HtmlGameFragment fragment;

    AddToMenuErrorConsumer(HtmlGameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object o) throws Exception {
        // The toast appears only for a VKApiExecutionException whose code is 1259; any other
        // throwable or code produces no message.
        if ((((Throwable) o) instanceof VKApiExecutionException) && ((VKApiExecutionException) o).getCode() == 1259) {
            ToastUtils.showToast(R.string.game_menu_limit_reached);
        }
        // The refresh runs for every error, with or without a toast, so the cached menu is
        // reloaded from the server's current state.
        GamesMenuCache.INSTANCE.refresh();
    }
}
