package com.renrero.next.mods.messages;

import android.view.View;

import com.vk.actionslist.Action;

import java.util.List;

/**
 * The mod's hook into the dialog actions menu: it sees the actions before they are shown and each
 * click first. It adds no actions and handles no click of its own, so the menu works as built.
 */
public class DialogListViewMod {
    /** The popup actions delegate made last. */
    public static Object delegateInstanceB;

    public static void injectActions(List<Action> actions) {
    }

    /** True when the mod handled the click; the list then passes it on no further. */
    public static boolean injectActionClick(View listView, int actionId) {
        return false;
    }
}
