/*
 * Implements the adapter's MsgListCallback by forwarding each event to the MsgListEvents callback
 * currently held by the MsgListViewController. Every method looks the callback up again at call
 * time, so replacing or clearing it on the controller takes effect for the next event, and events
 * arriving while it is null are dropped silently. Most methods pass their arguments through
 * unchanged; two of them narrow the arguments or map to a differently named event.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list;

import android.support.annotation.FloatRange;
import android.support.annotation.UiThread;

import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.Sticker;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachAudio;
import com.vk.im.engine.models.attaches.AttachAudioMsg;
import com.vk.im.engine.models.messages.FwdMsg;
import com.vk.im.engine.models.messages.MessageAttaches;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListCallback;

/**
 * Пересылает события MsgListCallback в MsgListViewController
 *
 */
@UiThread
public final class MsgListListenerProxy implements MsgListCallback {
    /**
     * The controller is queried for its callback on each event; the proxy holds no callback of its
     * own.
     */
    private final MsgListViewController provider;

    public MsgListListenerProxy(MsgListViewController provider) {
        this.provider = provider;
    }

    @Override
    public final void onItemClick(int position) {
        // The callback is read on every event instead of being cached, so a callback set on the
        // controller after this proxy was built is still reached.
        MsgListEvents callback = provider.getCallback();
        if (callback != null) {
            callback.onItemClick(position);
        }
    }

    @Override
    public final void onItemLongClick(int position) {
        MsgListEvents callback = provider.getCallback();
        if (callback != null) {
            callback.onItemLongClick(position);
        }
    }

    @Override
    public final void onMemberClick(Member member) {
        MsgListEvents callback = provider.getCallback();
        if (callback != null) {
            callback.onMemberClick(member);
        }
    }

    @Override
    public final void onMsgClick(Msg msg) {
        MsgListEvents callback = provider.getCallback();
        if (callback != null) {
            callback.onMsgClick(msg);
        }
    }

    @Override
    public final void onStickerClick(Msg msg, Sticker sticker) {
        MsgListEvents callback = provider.getCallback();
        if (callback != null) {
            callback.onStickerClick(msg, sticker);
        }
    }

    /**
     * The message is dropped here: MsgListEvents.onAttachClick receives only the attachment.
     */
    @Override
    public final void onAttachClick(Msg msg, Attach attach) {
        MsgListEvents callback = provider.getCallback();
        if (callback != null) {
            callback.onAttachClick(attach);
        }
    }

    @Override
    public final void onFwdAttachClick(Msg parentMsg, FwdMsg parentFwd, Attach attach) {
        MsgListEvents callback = provider.getCallback();
        if (callback != null) {
            callback.onFwdAttachClick(parentMsg, parentFwd, attach);
        }
    }

    /**
     * A long click on an attachment inside a forwarded message is reported as a plain attachment
     * long click. parentFwd is not passed on, only the outer message and the attachment.
     */
    @Override
    public final void onFwdAttachLongClick(Msg parentMsg, FwdMsg parentFwd, Attach attach) {
        MsgListEvents callback = provider.getCallback();
        if (callback != null) {
            callback.onAttachLongClick(parentMsg, attach);
        }
    }

    @Override
    public final void onAudioPlay(MessageAttaches attaches, AttachAudio audio) {
        MsgListEvents callback = provider.getCallback();
        if (callback != null) {
            callback.onAudioPlay(attaches, audio);
        }
    }

    @Override
    public final void onAudioStop(MessageAttaches attaches, AttachAudio audio) {
        MsgListEvents callback = provider.getCallback();
        if (callback != null) {
            callback.onAudioStop(attaches, audio);
        }
    }

    /**
     * Progress is annotated as a fraction from 0.0 to 1.0 and is passed through without clamping.
     */
    @Override
    public final void onAudioProgress(MessageAttaches attaches,
                                      AttachAudio audio,
                                      @FloatRange(from = 0.0, to = 1.0) float progress) {
        MsgListEvents callback = provider.getCallback();
        if (callback != null) {
            callback.onAudioProgress(attaches, audio, progress);
        }
    }

    @Override
    public final void onAudioMsgPlay(MessageAttaches attaches, AttachAudioMsg audioMsg) {
        MsgListEvents callback = provider.getCallback();
        if (callback != null) {
            callback.onAudioMsgPlay(attaches, audioMsg);
        }
    }

    @Override
    public final void onAudioMsgStop(MessageAttaches attaches, AttachAudioMsg audioMsg) {
        MsgListEvents callback = provider.getCallback();
        if (callback != null) {
            callback.onAudioMsgStop(attaches, audioMsg);
        }
    }

    @Override
    public final void onAudioMsgProgress(MessageAttaches attaches,
                                         AttachAudioMsg audioMsg,
                                         float progress) {
        // The progress value is forwarded unchanged, the same as in onAudioProgress.
        MsgListEvents callback = provider.getCallback();
        if (callback != null) {
            callback.onAudioMsgProgress(attaches, audioMsg, progress);
        }
    }
}
