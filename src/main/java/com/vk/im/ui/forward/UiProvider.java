package com.vk.im.ui.forward;

import com.vk.im.ui.bridges.UsersBridge;
import com.vk.im.ui.media.audio.AudioPlayer;
import com.vk.im.ui.media.audiomsg.AudioMsgPlayer;

/**
 * What the app gives the IM screens: its players, viewers, navigation and settings.
 */
public interface UiProvider {
    AudioPlayer audioPlayer();

    AudioMsgPlayer audioMsgPlayer();

    DialogNavigation dialogNavigation();

    default ForwardHelper getForwardHelper() {
        return new ForwardHelper(dialogNavigation());
    }

    DocOpener docOpener();

    ImageViewer imageViewer();

    FeatureFlags featureFlags();

    UsersCache usersCache();

    StickerNavigation stickerNavigation();

    PushNavigation pushNavigation();

    LaunchHelper launchHelper();

    MsgSendFactory msgSendVcFactory();

    VideoNavigation videoNavigation();

    ShareNavigation shareNavigation();

    WebAppNavigation webAppNavigation();

    PollNavigation pollNavigation();

    PodcastNavigation podcastNavigation();

    /**
     * No payment service is here, so no dialog offers money transfers.
     */
    default MoneyTransfer moneyTransfer() {
        return peerId -> false;
    }

    /**
     * What opens the people screens: the app's users cache is its users bridge.
     */
    default UsersBridge getRouter() {
        return (UsersBridge) usersCache();
    }
}
