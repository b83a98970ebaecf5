package com.vk.im.ui.forward;

import android.content.Context;

/**
 * Starts the IM screens the way the app shows them.
 */
public interface LaunchHelper {
    /**
     * The context the IM screens are drawn with, in the theme given.
     */
    Context wrapContext(Context hostContext, int themeId);

    void startCall(Context context, int userId, String source, boolean video);
}
