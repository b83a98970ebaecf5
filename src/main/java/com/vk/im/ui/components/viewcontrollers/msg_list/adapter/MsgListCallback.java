/*
 * Receives user interaction events from the message list adapter. These are item clicks and long
 * clicks by position, clicks on members, messages, stickers and attachments (including attachments
 * nested in forwarded messages), and play, stop and progress events for audio tracks and audio
 * messages.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter;

import android.support.annotation.FloatRange;

import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.Sticker;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachAudio;
import com.vk.im.engine.models.attaches.AttachAudioMsg;
import com.vk.im.engine.models.messages.FwdMsg;
import com.vk.im.engine.models.messages.MessageAttaches;
import com.vk.im.engine.models.messages.Msg;

/**
 * Коллбек событий списка сообщений
 *
 */
public interface MsgListCallback {
    void onItemClick(int position);

    void onItemLongClick(int position);

    void onMemberClick(Member member);

    void onMsgClick(Msg msg);

    void onStickerClick(Msg msg, Sticker sticker);

    void onAttachClick(Msg msg, Attach attach);

    void onFwdAttachClick(Msg parentMsg, FwdMsg parentFwd, Attach attach);

    void onFwdAttachLongClick(Msg parentMsg, FwdMsg parentFwd, Attach attach);

    void onAudioPlay(MessageAttaches attaches, AttachAudio attachAudio);

    void onAudioStop(MessageAttaches attaches, AttachAudio attachAudio);

    /**
     * Progress is a fraction of the track from 0.0 to 1.0; for example, 0.25 means a quarter of
     * the way through.
     */
    void onAudioProgress(MessageAttaches attaches,
                         AttachAudio attachAudio,
                         @FloatRange(from = 0.0, to = 1.0) float progress);

    void onAudioMsgPlay(MessageAttaches attaches, AttachAudioMsg audioMsg);

    void onAudioMsgStop(MessageAttaches attaches, AttachAudioMsg audioMsg);

    /**
     * Same 0.0 to 1.0 fraction as onAudioProgress, applied to an audio message.
     */
    void onAudioMsgProgress(MessageAttaches attaches,
                            AttachAudioMsg audioMsg,
                            @FloatRange(from = 0.0, to = 1.0) float progress);
}
