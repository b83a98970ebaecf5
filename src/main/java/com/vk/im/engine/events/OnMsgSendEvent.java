/*
 * Engine event announcing that messages were sent in a dialog. It carries the dialog id and the
 * sent messages along with the change tag.
 */
package com.vk.im.engine.events;

import com.vk.im.engine.models.messages.Msg;

import java.util.List;

public final class OnMsgSendEvent extends EngineEvent {
    private final int dialogId;
    private final List<Msg> msgList;

    public OnMsgSendEvent(Object changerTag, int dialogId, List<? extends Msg> msgList) {
        super(changerTag);
        this.dialogId = dialogId;
        // The unchecked cast only changes the static type, so the caller's own list is stored and
        // later returned by getMsgList.
        this.msgList = (List<Msg>) msgList;
    }

    public final int getDialogId() {
        return dialogId;
    }

    public final List<Msg> getMsgList() {
        return msgList;
    }

    @Override
    public final String toString() {
        return "OnMsgSendEvent{" +
                "changerTag=" + getChangerTag() +
                ", dialogId=" + dialogId +
                ", msgList=" + msgList +
                '}';
    }
}
