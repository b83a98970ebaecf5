/*
 * Engine event reporting that sending a message in a dialog failed. It keeps the dialog id and the
 * failure cause, and passes the command object to the base event.
 */
package com.vk.im.engine.events;

public final class OnMsgFailedEvent extends EngineEvent {
    private final int dialogId;
    private final Throwable cause;

    public OnMsgFailedEvent(Object cmd, int dialogId, Throwable cause) {
        super(cmd);
        this.dialogId = dialogId;
        this.cause = cause;
    }

    public final int getDialogId() {
        return dialogId;
    }

    @Override
    public final String toString() {
        return "OnMsgFailedEvent{" +
                "dialogId=" + dialogId +
                '}';
    }
}
