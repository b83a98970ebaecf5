/*
 * Builds and shows a popup for a game when its anchor view is clicked. The popup holds a copy-link
 * item plus either an add-to-menu or a remove-from-menu item, chosen by the fragment's inMenu
 * flag.
 */
package com.renrero.next.fragments;

import android.support.v7.widget.PopupMenu;
import android.view.View;

import com.renrero.next.R;

final class GameMenuClickListener implements View.OnClickListener {
    final HtmlGameFragment fragment;

    GameMenuClickListener(HtmlGameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        PopupMenu menu = new PopupMenu(this.fragment.getContext(), v);
        menu.getMenu().add(0, R.id.copy_link, 0, R.string.copy_link);
        if (!this.fragment.inMenu) {
            menu.getMenu().add(0, R.id.game_add_to_menu, 0, R.string.game_add_to_menu);
        } else {
            menu.getMenu().add(0, R.id.game_remove_from_menu, 0, R.string.game_remove_from_menu);
        }
        // Item clicks go back to the fragment, which must handle each of the three ids that can be
        // added above.
        menu.setOnMenuItemClickListener(this.fragment);
        menu.show();
    }
}
