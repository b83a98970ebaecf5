/*
 * One shared router that shares plain text by starting the system chooser for an ACTION_SEND
 * intent from the context the caller passes.
 */
package com.vk.im.ui.forward;

import android.content.Context;
import android.content.Intent;

/**
 * Holds the router the IM screens share text through: the system's share sheet.
 */
public final class ForwardRouterHolder {

    public interface Router {
        void share(Context context, String text);
    }

    private static final ForwardRouterHolder instance = new ForwardRouterHolder();

    private final Router router = (context, text) -> {
        // The text travels as EXTRA_TEXT, so apps accepting text/plain appear in the chooser.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(send, null));
    };

    private ForwardRouterHolder() {
    }

    public static ForwardRouterHolder getInstance() {
        return instance;
    }

    public Router getRouter() {
        return router;
    }
}
