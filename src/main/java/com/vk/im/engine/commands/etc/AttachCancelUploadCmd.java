/*
 * Cancels the upload of one attachment. It looks up the message holding the attachment by local
 * id, reports the cancellation with reason ATTACH_CANCEL, and cancels background tasks matched by
 * a reject-send filter for that message id.
 */
package com.vk.im.engine.commands.etc;

import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.commands.Command;
import com.vk.im.engine.internal.GroupIds;
import com.vk.im.engine.internal.bg_tasks.filters.RejectMsgSendFilter;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.reporters.CancelReason;
import com.vk.im.engine.reporters.CancelReporter;
import com.vk.im.engine.reporters.UploadReporting;

import kotlin.collections.CollectionsKt;

/**
 * Отмена аплоуда вложения
 */
public final class AttachCancelUploadCmd extends Command<Void> {
    private final Attach attach;

    /**
     * Validation runs in the constructor, so no command exists for a local id that GroupIds
     * rejects. attach must be non-null because getLocalId is called here.
     */
    public AttachCancelUploadCmd(Attach attach) {
        this.attach = attach;
        if (!GroupIds.isValidLocalId(this.attach.getLocalId())) {
            throw new IllegalArgumentException("Illegal " + "attachLocalId" + " value: " + this.attach + ".localId");
        }
    }

    @Override
    public final Void execute(ImEngine2 env) {
        Msg msg = env.getStorage().database().msgs().findByAttachLocalId(attach.getLocalId());
        // When no message holds the attachment, nothing is reported or cancelled and the command
        // simply returns null.
        if (msg != null) {
            UploadReporting.getInstance();
            CancelReporter.report(CollectionsKt.listOf(msg), CancelReason.ATTACH_CANCEL);
            // The filter's reason text is the attachment's simple class name followed by " cancel
            // upload".
            env.getBgTaskManager().cancel(new RejectMsgSendFilter(msg.getId(), attach.getClass().getSimpleName() + " cancel upload"));
        }
        return null;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AttachCancelUploadCmd)) return false;

        AttachCancelUploadCmd that = (AttachCancelUploadCmd) o;

        // Only local ids are compared, so different Attach objects with the same local id give
        // equal commands; hashCode hashes that same int to stay consistent.
        return attach.getLocalId() == that.attach.getLocalId();

    }

    @Override
    public final int hashCode() {
        return Integer.valueOf(attach.getLocalId()).hashCode();
    }

    @Override
    public final String toString() {
        return "AttachCancelUploadCmd(attachLocalId=" + attach.getLocalId() + ")";
    }
}
