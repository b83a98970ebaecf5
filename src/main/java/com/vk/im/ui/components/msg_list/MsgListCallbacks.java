package com.vk.im.ui.components.msg_list;

import com.vk.im.engine.PeerIdUtils;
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
import com.vk.im.ui.components.viewcontrollers.msg_list.MsgListEvents;
import com.vk.im.ui.reporters.ShareType;

import java.util.Collection;

/**
 * Routes message-list view events to the presenter, applying the selection rules before anything
 * opens.
 */
public final class MsgListCallbacks implements MsgListEvents {

    private final MsgListPresenter presenter;

    public MsgListCallbacks(MsgListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final long getPeerId() {
        // The presenter keeps the peer id as a long, and it is converted through PeerIdUtils
        // before the view sees it.
        return PeerIdUtils.toPeerId(presenter.getPeerIdLong());
    }

    @Override
    public final Logger getLogger() {
        return MsgListPresenter.getLogger();
    }

    /**
     * An id no longer in the presenter's map is ignored. While selection is locked, taps do
     * nothing. In selection mode a tap toggles selection, and it opens the message only outside
     * that mode.
     */
    @Override
    public final void onMessageClick(int msgId) {
        Msg msg = presenter.getMsgs().get(Integer.valueOf(msgId));
        if (msg == null) {
            return;
        }
        if (presenter.isSelectionLocked()) {
            return;
        }
        // A message that canSelect rejects stays unselected here and is not opened either.
        if (presenter.isSelectionMode()) {
            if (presenter.isSelected(msg)) {
                presenter.unselectMsg(msg);
            } else if (MsgListPresenter.canSelect(msg)) {
                presenter.selectMsg(msg);
            }
            return;
        }
        presenter.openMsg(msg);
    }

    /**
     * Same guards as a tap, but outside selection mode a long press starts selecting instead of
     * opening. A message that cannot be selected makes the long press do nothing.
     */
    @Override
    public final void onMessageLongClick(int msgId) {
        Msg msg = presenter.getMsgs().get(Integer.valueOf(msgId));
        if (msg == null) {
            return;
        }
        if (presenter.isSelectionLocked()) {
            return;
        }
        if (presenter.isSelectionMode()) {
            if (presenter.isSelected(msg)) {
                presenter.unselectMsg(msg);
            } else if (MsgListPresenter.canSelect(msg)) {
                presenter.selectMsg(msg);
            }
            return;
        }
        if (MsgListPresenter.canSelect(msg)) {
            presenter.selectMsg(msg);
        }
    }

    @Override
    public final void onMemberClick(Member member) {
        presenter.getRouter().getMemberOpener()
                .openMember(presenter.getDialogId(), member);
    }

    @Override
    public final void onAttachClick(Attach attach) {
        presenter.openAttach(attach);
    }

    /**
     * Long-pressing an attachment behaves exactly like long-pressing its message, so the selection
     * rules stay in one place.
     */
    @Override
    public final void onAttachLongClick(Msg msg, Attach attach) {
        onMessageLongClick(msg.getId());
    }

    /**
     * Applies the same lock and toggle rules as a tap on the message, so an attachment inside a
     * forward cannot open while messages are being selected.
     */
    @Override
    public final void onFwdAttachClick(Msg msg, FwdMsg fwd, Attach attach) {
        if (presenter.isSelectionLocked()) {
            return;
        }
        if (presenter.isSelectionMode()) {
            if (presenter.isSelected(msg)) {
                presenter.unselectMsg(msg);
            } else if (MsgListPresenter.canSelect(msg)) {
                presenter.selectMsg(msg);
            }
            return;
        }
        // Without a forward, the message itself is the attachment container. This cast throws if
        // that Msg does not implement MessageAttaches.
        MessageAttaches attaches = fwd != null ? fwd : (MessageAttaches) msg;
        presenter.openFwdAttach(msg, attaches, attach);
    }

    @Override
    public final void onShareClick(Msg msg) {
        presenter.share(msg.getId(), ShareType.BUTTON);
    }

    @Override
    public final void onStickerClick(Msg msg, Sticker sticker) {
        presenter.openSticker(msg, sticker);
    }

    /**
     * The selection is recorded first, and only then is selection mode switched. Messages that
     * isSelectable rejects never change the mode.
     */
    @Override
    public final void onMsgSelected(Msg msg, boolean isSelected) {
        presenter.onMsgSelected(msg.getId(), isSelected);
        if (presenter.isSelectable(msg)) {
            presenter.setSelectMode(isSelected);
        }
    }

    @Override
    public final void onMsgsSelected(Collection<? extends Msg> msgs) {
        presenter.onMsgsSelected(msgs);
    }

    /**
     * Actions not listed here fall through and are ignored.
     */
    @Override
    public final void onMsgAction(MsgAction msgAction, Msg msg) {
        switch (msgAction) {
            case REPLY:
                presenter.reply(msg.getId());
                break;
            case FORWARD:
                presenter.share(msg.getId(), ShareType.MSG_ACTION);
                break;
            case COPY:
                presenter.copyMsg(msg.getId());
                break;
            case RETRY:
                presenter.retry(msg.getId());
                break;
            case EDIT: {
                // EDIT expects a MsgFromUser, and any other Msg throws ClassCastException here.
                MsgFromUser user = (MsgFromUser) msg;
                presenter.startEdit(user);
                // The presenter enters edit state even when no editor exists. The text is loaded
                // only if an editor exists.
                MsgEditor editor = presenter.getEditor();
                if (editor != null) {
                    editor.edit(user);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onMsgFlag(Msg msg) {
        presenter.flag(msg);
    }

    @Override
    public final void onMsgDeselect(Msg msg) {
        presenter.deselect(Integer.valueOf(msg.getId()));
    }

    @Override
    public final void onMsgDelete(Msg msg) {
        presenter.deleteMsg(msg);
    }

    @Override
    public final void onMsgRetry(Msg msg) {
        presenter.retryMsg(msg);
    }

    @Override
    public final void onAudioPlay(MessageAttaches attaches, AttachAudio audio) {
        presenter.playAudio(attaches, audio);
    }

    @Override
    public final void onAudioStop(MessageAttaches attaches, AttachAudio audio) {
        presenter.stopAudio(attaches, audio);
    }

    @Override
    public final void onAudioSeek(MessageAttaches attaches, AttachAudio audio, float progress) {
        presenter.seekAudio(attaches, audio, progress);
    }

    @Override
    public final void onAudioMsgPlay(MessageAttaches attaches, AttachAudioMsg audioMsg) {
        presenter.playAudioMsg(attaches, audioMsg);
    }

    @Override
    public final void onAudioMsgStop(MessageAttaches attaches, AttachAudioMsg audioMsg) {
        presenter.stopAudioMsg(attaches, audioMsg);
    }

    @Override
    public final void onAudioMsgSeek(MessageAttaches attaches, AttachAudioMsg audioMsg, float progress) {
        presenter.seekAudioMsg(attaches, audioMsg, progress);
    }

    @Override
    public final void onTopReached() {
        presenter.onTopReached();
    }

    @Override
    public final void onBottomReached() {
        presenter.onBottomReached();
    }

    @Override
    public final void onEndReached() {
        presenter.onEndReached();
    }

    @Override
    public final void onListRefresh() {
        presenter.onListRefresh();
    }

    @Override
    public final void onItemClick(Object data) {
        presenter.openItem(data);
    }

    @Override
    public final void onItemLoad(Object data, Direction reason) {
        presenter.loadItem(data, reason);
    }

}
