/*
 * Records a pending change of the message-receive setting for a group dialog and hands the actual
 * change to a background task. The Builder fills a private instance and validates it in build.
 * execute derives the group id, stores a versioned pending record, submits a task with the same
 * group, flag and version, then notifies listeners that the group changed.
 */
package com.vk.im.engine.commands.dialogs;

import android.support.annotation.NonNull;

import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.commands.Command;
import com.vk.im.engine.internal.GroupIds;
import com.vk.im.engine.internal.bg_tasks.BgTaskManager;
import com.vk.im.engine.internal.bg_tasks.tasks.groups.GroupMsgReceiveEnabledChangeTask;
import com.vk.im.engine.internal.ids.SequenceGenerator;
import com.vk.im.engine.internal.storage.StorageManager;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.groups.GroupMsgReceiveEnabledPending;

/**
 * Команда для изменения флага получения сообщений в диалогах с сообществами
 * посредством фоновой задачи
 */
public class DialogsMsgReceiveEnabledChangeViaBgCmd extends Command<Object> {

    /**
     * Used as the source tag of the group-changed notification emitted by execute.
     */
    private static final Object TAG = DialogsMsgReceiveEnabledChangeViaBgCmd.class.getSimpleName();

    /**
     * Written through the Builder and read in execute, getName, equals and hashCode; volatile
     * makes values set on one thread visible to a thread that later runs execute.
     */
    private volatile int dialogId;
    private volatile boolean isEnabled;

    private DialogsMsgReceiveEnabledChangeViaBgCmd() {

    }

    @Override
    public final Object execute(@NonNull ImEngine2 env) throws Exception {
        // Диалоги с сообществами имеют отрицательный id, равный -groupId
        if (dialogId > -2000000000 && dialogId < 0) {
            int groupId = -dialogId;

            StorageManager sm = env.getStorage();
            SequenceGenerator sq = new SequenceGenerator(sm);
            BgTaskManager bm = env.getBgTaskManager();

            GroupMsgReceiveEnabledPending pending = new GroupMsgReceiveEnabledPending();
            pending.groupId = groupId;
            pending.isEnabled = isEnabled;
            // The same version goes into the stored pending record and into the task, tying the
            // submitted task to this particular pending change.
            pending.version = sq.nextId();
            // The record is stored before the task is submitted and before listeners are notified,
            // so both already find the new value in storage.
            sm.getGroups().putMsgReceiveEnabledPending(pending);

            bm.submit(this, new GroupMsgReceiveEnabledChangeTask.Builder()
                    .setGroupId(pending.groupId)
                    .setAllowMessages(pending.isEnabled)
                    .setVersion(pending.version)
                    .build());

            env.getChangeNotifier().emitGroupChanged(TAG, groupId);
        }
        return null;
    }

    @Override
    public final String getName() {
        return "im-dialogs-msg-receive-enabled-" + dialogId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DialogsMsgReceiveEnabledChangeViaBgCmd cmd = (DialogsMsgReceiveEnabledChangeViaBgCmd) o;

        if (dialogId != cmd.dialogId) return false;
        return isEnabled == cmd.isEnabled;
    }

    @Override
    public int hashCode() {
        int result = dialogId;
        result = 31 * result + (isEnabled ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DialogsMsgReceiveEnabledChangeViaBgCmd{" +
                "mDialogId=" + dialogId +
                ", mIsEnabled=" + isEnabled +
                '}';
    }

    public static final class Builder {
        private final DialogsMsgReceiveEnabledChangeViaBgCmd cmd;
        private boolean isEnabledSet;

        public Builder() {
            this.cmd = new DialogsMsgReceiveEnabledChangeViaBgCmd();
            this.isEnabledSet = false;
        }

        public final Builder setDialogId(int dialogId) {
            cmd.dialogId = dialogId;
            return this;
        }

        public final Builder setDialog(Dialog dialog) {
            return setDialogId(dialog.getId());
        }

        public final Builder setEnabled(boolean enabled) {
            cmd.isEnabled = enabled;
            isEnabledSet = true;
            return this;
        }

        /**
         * Throws when GroupIds rejects the dialog id or when setEnabled was never called, so the
         * flag can never silently default to false.
         */
        public final DialogsMsgReceiveEnabledChangeViaBgCmd build() {
            if (!GroupIds.isValidDialogId(cmd.dialogId)) {
                throw new IllegalArgumentException("Illegal dialogId value: " + cmd.dialogId);
            }
            if (!isEnabledSet) {
                throw new IllegalArgumentException("isEnabled flag is not defined");
            }
            return cmd;
        }
    }

}
