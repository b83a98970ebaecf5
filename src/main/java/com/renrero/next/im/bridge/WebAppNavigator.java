/*
 * Opens a ReportsFragment for the IM UI's web-app requests.
 */
package com.renrero.next.im.bridge;

import android.content.Context;

import com.vk.im.ui.forward.WebAppNavigation;
import com.vk.webapp.ReportsFragment;

public final class WebAppNavigator implements WebAppNavigation {
    public static final WebAppNavigator INSTANCE = new WebAppNavigator();

    private WebAppNavigator() {
    }

    @Override
    public void openWebApp(final Context context, final String type, final int itemId, final int ownerId) {
        // type, itemId and ownerId are forwarded to the builder unchanged, and the fragment starts
        // from the given context.
        new ReportsFragment.ReportsFragmentBuilder().withType(type).withItemId(itemId).withOwnerId(ownerId).start(context);
    }
}
