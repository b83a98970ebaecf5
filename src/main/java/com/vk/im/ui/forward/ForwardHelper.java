package com.vk.im.ui.forward;

import android.os.Bundle;

import com.vk.im.engine.models.messages.Msg;
import com.vk.navigation.NavigationSource;

import java.util.Collection;

/**
 * Forwards messages through the app's dialog navigation: its forward bundle, then its dialog picker.
 */
public final class ForwardHelper {
    private final DialogNavigation navigation;

    public ForwardHelper(DialogNavigation navigation) {
        this.navigation = navigation;
    }

    public Bundle toFwdMsgs(Collection<? extends Msg> msgs) {
        return navigation.makeForwardBundle(msgs);
    }

    public void forward(NavigationSource source, Bundle fwdMsgs) {
        navigation.openPicker(source, fwdMsgs);
    }
}
