package com.renrero.next.mods;

import android.view.View;
import android.widget.FrameLayout;

/**
 * The main screen's root under the drawer switch: the drawer delegate that SOVA.createDrawer
 * gives lays its menu over the root, which stays the fragments' frame.
 */
public class DrawerMod {

    public static View modifyFSWFWFLIfDrawer(FrameLayout root) {
        return root;
    }
}
