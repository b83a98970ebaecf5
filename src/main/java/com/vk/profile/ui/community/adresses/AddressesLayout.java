package com.vk.profile.ui.community.adresses;

import com.vk.core.util.Screen;

/**
 * The community's addresses screen: its list slides over the map (AddressesListBehavior) up to the top it has when
 * expanded, right under the toolbar.
 */
public final class AddressesLayout {
    private AddressesLayout() {
    }

    /** The list's top when expanded: the toolbar's height. */
    public static int getExpandedTop() {
        return Screen.dp(56);
    }
}
