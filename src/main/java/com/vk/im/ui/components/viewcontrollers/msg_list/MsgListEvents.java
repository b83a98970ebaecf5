/*
 * Declares what a message list's view calls on its owner: reads of the peer id and logger, message
 * and attach taps, selection and message actions, audio and voice-message playback, and paging at
 * the list's ends. The default methods at the end map the adapter's call names onto the abstract
 * ones. An implementer writes onMessageClick once, and row taps, message taps and long taps reach
 * it as a local id. Audio progress reports arrive as seeks.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list;

import com.vk.im.engine.models.Direction;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.Sticker;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachAudio;
import com.vk.im.engine.models.attaches.AttachAudioMsg;
import com.vk.im.engine.models.messages.FwdMsg;
import com.vk.im.engine.models.messages.MessageAttaches;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.log.Logger;
import com.vk.im.ui.components.common.MsgAction;

import java.util.Collection;

/**
 * What a message list's view tells the component that shows it: taps, selection, actions, audio and paging.
 */
public interface MsgListEvents {
    long getPeerId();

    Logger getLogger();

    void onMessageClick(int msgId);

    void onMessageLongClick(int msgId);

    void onMemberClick(Member member);

    void onAttachClick(Attach attach);

    void onAttachLongClick(Msg msg, Attach attach);

    void onFwdAttachClick(Msg msg, FwdMsg fwd, Attach attach);

    void onShareClick(Msg msg);

    void onStickerClick(Msg msg, Sticker sticker);

    void onMsgSelected(Msg msg, boolean isSelected);

    void onMsgsSelected(Collection<? extends Msg> msgs);

    void onMsgAction(MsgAction msgAction, Msg msg);

    void onMsgFlag(Msg msg);

    void onMsgDeselect(Msg msg);

    void onMsgDelete(Msg msg);

    void onMsgRetry(Msg msg);

    void onAudioPlay(MessageAttaches attaches, AttachAudio audio);

    void onAudioStop(MessageAttaches attaches, AttachAudio audio);

    void onAudioSeek(MessageAttaches attaches, AttachAudio audio, float progress);

    void onAudioMsgPlay(MessageAttaches attaches, AttachAudioMsg audioMsg);

    void onAudioMsgStop(MessageAttaches attaches, AttachAudioMsg audioMsg);

    void onAudioMsgSeek(MessageAttaches attaches, AttachAudioMsg audioMsg, float progress);

    void onTopReached();

    void onBottomReached();

    void onEndReached();

    void onListRefresh();

    /**
     * This overloads the int onItemClick below. In Java a call with a boxed Integer argument picks
     * this Object version, not the message-click default, so the caller's static type decides the
     * route.
     */
    void onItemClick(Object data);

    void onItemLoad(Object data, Direction reason);

    // The list adapter's events as MsgListListenerProxy hands them on: its rows report their message's local id

    default void onItemClick(int msgId) {
        // The row's id is passed on as it is, with no lookup, so it must already be the message's
        // local id.
        onMessageClick(msgId);
    }

    default void onItemLongClick(int msgId) {
        onMessageLongClick(msgId);
    }

    default void onMsgClick(Msg msg) {
        // A Msg is reduced to its local id, so onMessageClick gets the same kind of id whether a
        // row or a message was tapped.
        onMessageClick(msg.getLocalId());
    }

    default void onAudioProgress(MessageAttaches attaches, AttachAudio audio, float progress) {
        // A progress report becomes a seek with the same float value. An implementation of
        // onAudioSeek therefore also receives every progress update from the adapter.
        onAudioSeek(attaches, audio, progress);
    }

    default void onAudioMsgProgress(MessageAttaches attaches, AttachAudioMsg audioMsg, float progress) {
        onAudioMsgSeek(attaches, audioMsg, progress);
    }
}
