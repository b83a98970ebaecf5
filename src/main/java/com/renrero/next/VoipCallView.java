package com.renrero.next;

import com.vk.core.util.AppContextHolder;
import com.vk.voip.VoipViewModel;

/**
 * The screens' side of calls: refresh() brings the screen of a running call back over the app.
 */
public final class VoipCallView {

    private VoipCallView() {
    }

    public static void refresh() {
        if (VoipViewModel.INSTANCE.isCallInProgress()) {
            VoipViewModel.INSTANCE.showCallUIOnScreen(AppContextHolder.context, true);
        }
    }
}
