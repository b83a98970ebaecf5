package com.vk.im.ui.forward;

import android.content.Context;

/**
 * Opens the app's web screens, such as the report form for an item.
 */
public interface WebAppNavigation {
    void openWebApp(Context context, String type, int itemId, int ownerId);
}
