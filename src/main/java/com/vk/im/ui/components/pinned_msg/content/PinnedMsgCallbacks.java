package com.vk.im.ui.components.pinned_msg.content;

import android.support.annotation.UiThread;

import com.vk.im.engine.commands.etc.PinnedMsgOpenCmd;
import com.vk.im.engine.models.Direction;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.Sticker;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachAudio;
import com.vk.im.engine.models.attaches.AttachAudioMsg;
import com.vk.im.engine.models.messages.FwdMsg;
import com.vk.im.engine.models.messages.MessageAttaches;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.MsgFromUser;
import com.vk.im.log.Logger;
import com.vk.im.ui.components.common.MsgAction;
import com.vk.im.ui.components.msg_list.tasks.UpdateStickerCmd;
import com.vk.im.ui.components.viewcontrollers.msg_list.MsgListEvents;
import com.vk.im.ui.forward.ForwardHelper;
import com.vk.im.ui.media.audio.AudioPlayer;
import com.vk.im.ui.media.audio.AudioTrack;
import com.vk.im.ui.media.audiomsg.AudioMsgTrack;
import com.vk.im.ui.reporters.ReportersImpl;
import com.vk.im.ui.reporters.ShareType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Handles message events for the pinned-message view. Events that view is not expected to raise
 * throw UnsupportedOperationException, and a few are deliberately ignored.
 */
@UiThread
public final class PinnedMsgCallbacks implements MsgListEvents {

    private final PinnedMsgContentPresenter host;

    public PinnedMsgCallbacks(PinnedMsgContentPresenter host) {
        this.host = host;
    }

    @Override
    public final long getPeerId() {
        // Returns the session's peer id, not the id of the pinned message's dialog.
        return host.getEngine().getSession().getPeerId();
    }


    @Override
    public final void onMessageClick(int msgId) {
        // Any tap on the pinned message expands it, whichever message id was tapped.
        host.expandContent();
    }

    @Override
    public final void onMessageLongClick(int msgId) {
        // ignored
    }

    /**
     * Member and forward-attachment clicks are passed on only if list events are registered.
     * Otherwise they are dropped.
     */
    @Override
    public final void onMemberClick(Member member) {
        PinnedMsgEvents listEvents = host.getListEvents();
        if (listEvents != null) {
            listEvents.onMemberClick(member);
        }
    }

    /**
     * Clicking an attachment here opens it in the app's screens.
     */
    @Override
    public final void onAttachClick(Attach attach) {
        host.getRouter().docOpener().openAttach(host.getForwardPeer().getContext(), attach);
    }

    @Override
    public final void onAttachLongClick(Msg msg, Attach attach) {
        // ignored
    }

    @Override
    public final void onFwdAttachClick(Msg msg, FwdMsg fwd, Attach attach) {
        PinnedMsgEvents listEvents = host.getListEvents();
        if (listEvents != null) {
            listEvents.onFwdAttachClick(msg, fwd, attach);
        }
    }

    @Override
    public final void onShareClick(Msg msg) {
        ForwardHelper fh = host.getRouter().getForwardHelper();
        // Only synced user messages can be forwarded. Other messages are ignored, and no share is
        // reported for them.
        if (msg instanceof MsgFromUser && msg.isSyncDone()) {
            fh.forward(
                    host.getForwardPeer(),
                    fh.toFwdMsgs(Collections.singletonList(msg))
            );
            ReportersImpl.onSharingMsg(ShareType.BUTTON);
        }
    }

    @Override
    public final void onStickerClick(Msg msg, Sticker sticker) {
        UpdateStickerCmd cmd = new UpdateStickerCmd(
                msg,
                sticker,
                PinnedMsgLog.tag()
        );
        host.getEngine().submit(cmd);
    }

    @Override
    public final void onMsgSelected(Msg msg, boolean isSelected) {
        throw new UnsupportedOperationException("Expecting this method not to be called");
    }

    @Override
    public final void onMsgsSelected(Collection<? extends Msg> msgs) {
        // Opens the selected messages through the engine instead of changing any selection.
        PinnedMsgOpenCmd cmd = new PinnedMsgOpenCmd(null, msgs, 1);
        host.getEngine().submit(cmd);
    }

    @Override
    public final void onMsgAction(MsgAction msgAction, Msg msg) {
        // Only COPY is handled. It copies the host's text, whichever message is passed.
        switch (msgAction) {
            case COPY:
                host.copyText();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onMsgFlag(Msg msg) {
        throw new UnsupportedOperationException("Expecting this method not to be called");
    }

    @Override
    public final void onMsgDeselect(Msg msg) {
        throw new UnsupportedOperationException("Expecting this method not to be called");
    }

    @Override
    public final void onMsgDelete(Msg msg) {
        // ignored
    }

    @Override
    public final void onMsgRetry(Msg msg) {
        throw new UnsupportedOperationException("Expecting this method not to be called");
    }

    @Override
    public final void onAudioPlay(MessageAttaches attaches, AttachAudio audio) {
        // Tapping the track that is already current resumes it instead of restarting it.
        AudioPlayer player = host.getAudioPlayer();
        // resume if this track is already the current one
        AudioTrack current = player.getCurrentTrack();
        if (current != null && current.getId() == audio.getId()) {
            player.play();
            return;
        }

        // Builds the playlist from every audio attachment in the same container and starts at the
        // tapped one.
        List<AttachAudio> list = attaches.getAttachesOfType(AttachAudio.class, true);
        List<AudioTrack> tracks = new ArrayList<>();
        for (AttachAudio item : list) {
            tracks.add(new AudioTrack(item));
        }
        player.play(tracks, new AudioTrack(audio));
    }

    @Override
    public final void onAudioStop(MessageAttaches attaches, AttachAudio audio) {
        // Stops the player whichever track is passed. Seeking likewise applies to the current
        // track.
        host.getAudioPlayer().stop();
    }

    @Override
    public final void onAudioSeek(MessageAttaches attaches, AttachAudio audio, float progress) {
        host.getAudioPlayer().seek(progress);
    }

    @Override
    public final void onAudioMsgPlay(MessageAttaches attaches, AttachAudioMsg audioMsg) {
        // Builds a playlist from every audio message in the container, as for music.
        List<AttachAudioMsg> list = attaches.getAttachesOfType(AttachAudioMsg.class, true);
        List<AudioMsgTrack> tracks = new ArrayList<>();
        for (AttachAudioMsg item : list) {
            tracks.add(new AudioMsgTrack(item));
        }
        host.getAudioMsgPlayer().play(tracks, new AudioMsgTrack(audioMsg));
    }

    @Override
    public final void onAudioMsgStop(MessageAttaches attaches, AttachAudioMsg audioMsg) {
        // For audio messages, stop pauses the player, so the playback position is kept.
        host.getAudioMsgPlayer().pause();
    }

    @Override
    public final void onAudioMsgSeek(MessageAttaches attaches, AttachAudioMsg audioMsg, float progress) {
        host.getAudioMsgPlayer().seek(progress);
    }

    @Override
    public final void onTopReached() {
        throw new UnsupportedOperationException("Expecting this method not to be called");
    }

    @Override
    public final void onBottomReached() {
        throw new UnsupportedOperationException("Expecting this method not to be called");
    }

    @Override
    public final void onEndReached() {
        throw new UnsupportedOperationException("Expecting this method not to be called");
    }

    @Override
    public final void onListRefresh() {
        throw new UnsupportedOperationException("Expecting this method not to be called");
    }

    @Override
    public final void onItemClick(Object data) {
        throw new UnsupportedOperationException("Expecting this method not to be called");
    }

    @Override
    public final void onItemLoad(Object data, Direction reason) {
        throw new UnsupportedOperationException("Expecting this method not to be called");
    }

    @Override
    public final Logger getLogger() {
        return PinnedMsgLog.logger();
    }
}
