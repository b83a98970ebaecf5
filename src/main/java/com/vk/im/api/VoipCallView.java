package com.vk.im.api;

import android.content.Context;

/**
 * The calls' screen as the API layer starts it: init keeps the app context that a call's view is
 * made with.
 */
public final class VoipCallView {
    static Context context;

    private VoipCallView() {
    }

    public static void init(Context context) {
        VoipCallView.context = context.getApplicationContext();
    }
}
