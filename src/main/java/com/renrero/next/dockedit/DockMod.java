package com.renrero.next.dockedit;

/**
 * The mod that lets the user put items of their own in the side menu: no such items are set here, so every menu
 * name keeps the app's own item.
 */
public final class DockMod {

    private DockMod() {
    }

    /**
     * The id of the mod's own menu item for the name, or 0 where the mod adds none
     */
    public static int injectId(String menuId) {
        return 0;
    }
}
