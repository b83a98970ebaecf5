/*
 * Supplies the IM UI with the app's implementations of its collaborators. The two audio players
 * are built anew on every call. Every other method returns the same shared singleton each time, so
 * callers may hold on to those objects but always get independent player objects.
 */
package com.renrero.next.im.bridge;

import com.vk.im.ui.forward.DialogNavigation;
import com.vk.im.ui.forward.DocOpener;
import com.vk.im.ui.forward.FeatureFlags;
import com.vk.im.ui.forward.ImageViewer;
import com.vk.im.ui.forward.LaunchHelper;
import com.vk.im.ui.forward.MsgSendFactory;
import com.vk.im.ui.forward.PodcastNavigation;
import com.vk.im.ui.forward.PollNavigation;
import com.vk.im.ui.forward.PushNavigation;
import com.vk.im.ui.forward.ShareNavigation;
import com.vk.im.ui.forward.StickerNavigation;
import com.vk.im.ui.forward.UiProvider;
import com.vk.im.ui.forward.UsersCache;
import com.vk.im.ui.forward.VideoNavigation;
import com.vk.im.ui.forward.WebAppNavigation;
import com.vk.im.ui.media.audio.AudioPlayer;
import com.vk.im.ui.media.audiomsg.AudioMsgPlayer;
import com.vk.pushes.PushDelegate;
import com.renrero.next.im.AudioMsgPlayerImpl;
import com.renrero.next.im.AudioPlayerImpl;

public final class ImUiProvider implements UiProvider {
    public static final ImUiProvider INSTANCE = new ImUiProvider();

    private ImUiProvider() {
    }

    @Override
    public AudioPlayer audioPlayer() {
        // Each call yields a separate AudioPlayerImpl, so no state is shared with players returned
        // earlier.
        return new AudioPlayerImpl();
    }

    @Override
    public AudioMsgPlayer audioMsgPlayer() {
        return new AudioMsgPlayerImpl();
    }

    @Override
    public VideoNavigation videoNavigation() {
        // The navigation, viewer, cache and flag objects are the shared INSTANCE singletons of the
        // bridge classes, or of PushDelegate for pushes.
        return VideoNavigator.INSTANCE;
    }

    @Override
    public DialogNavigation dialogNavigation() {
        return DialogNavigator.INSTANCE;
    }

    @Override
    public DocOpener docOpener() {
        return AttachNavigator.INSTANCE;
    }

    @Override
    public ImageViewer imageViewer() {
        return ImAttachViewer.INSTANCE;
    }

    @Override
    public UsersCache usersCache() {
        return ImMemberActions.INSTANCE;
    }

    @Override
    public FeatureFlags featureFlags() {
        return FeatureFlagsProvider.INSTANCE;
    }

    @Override
    public ShareNavigation shareNavigation() {
        return ShareBridge.INSTANCE;
    }

    @Override
    public StickerNavigation stickerNavigation() {
        return ImStickerBridge.INSTANCE;
    }

    @Override
    public PushNavigation pushNavigation() {
        return PushDelegate.INSTANCE;
    }

    @Override
    public WebAppNavigation webAppNavigation() {
        return WebAppNavigator.INSTANCE;
    }

    @Override
    public PollNavigation pollNavigation() {
        return PollNavigator.INSTANCE;
    }

    @Override
    public PodcastNavigation podcastNavigation() {
        return PodcastNavigator.INSTANCE;
    }

    @Override
    public LaunchHelper launchHelper() {
        return ImLaunchHelper.INSTANCE;
    }

    @Override
    public MsgSendFactory msgSendVcFactory() {
        // Only the factory is shared. MsgSendVcFactory builds a new MsgSendVc on each create call.
        return MsgSendVcFactory.INSTANCE;
    }
}
