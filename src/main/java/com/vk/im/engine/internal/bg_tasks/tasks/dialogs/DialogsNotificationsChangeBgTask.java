/*
 * Background task that sends one dialog's notification setting, a disable deadline and a sound
 * flag, through the silence mode command and then stores it locally. It can be created only
 * through its Builder, which requires all three values. onExecute makes the call, writes the new
 * push settings, clears the dialog's pending entry and notifies listeners. onRejected only clears
 * the pending entry and notifies, leaving the stored settings as they were.
 */
package com.vk.im.engine.internal.bg_tasks.tasks.dialogs;

import android.support.annotation.NonNull;

import com.vk.core.network.ServerTimeDiff;
import com.vk.im.api.ApiCallContext;
import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.internal.TaskKeys;
import com.vk.im.engine.internal.api_commands.account.SetSilenceModeCommand;
import com.vk.im.engine.internal.bg_tasks.BgTask;
import com.vk.im.engine.internal.GroupIds;
import com.vk.im.engine.internal.storage.StorageManager;
import com.vk.im.engine.models.conversations.PushSettings;

public class DialogsNotificationsChangeBgTask extends BgTask {
    private static final Object TAG = DialogsNotificationsChangeBgTask.class.getSimpleName();
    private volatile int dialogId;
    private volatile long disabledUntil;
    private volatile boolean useSound;

    private DialogsNotificationsChangeBgTask() {
    }

    /**
     * Fills a fresh task in place and records which setters ran, because 0 and false are valid
     * values and cannot mark a field as unset. build returns that same instance, so a setter
     * called after build changes the built task.
     */
    public static final class Builder {
        private final DialogsNotificationsChangeBgTask task = new DialogsNotificationsChangeBgTask();
        private boolean dialogIdSet = false;
        private boolean disabledUntilSet = false;
        private boolean useSoundSet = false;

        public final Builder setDialogId(int dialogId) {
            task.dialogId = dialogId;
            dialogIdSet = true;
            return this;
        }

        public final Builder setDisabledUntil(long disabledUntil) {
            task.disabledUntil = disabledUntil;
            disabledUntilSet = true;
            return this;
        }

        public final Builder setUseSound(boolean useSound) {
            task.useSound = useSound;
            useSoundSet = true;
            return this;
        }

        @NonNull
        public final DialogsNotificationsChangeBgTask build() {
            if (!dialogIdSet) {
                throw new IllegalArgumentException("dialogId is not defined");
            }
            // The range check runs only after the presence check, so an unset id reports "not
            // defined" rather than an illegal value.
            if (!GroupIds.isValidDialogId(task.dialogId)) {
                throw new IllegalArgumentException("Illegal dialogId value: " + task.dialogId);
            }
            if (!disabledUntilSet) {
                throw new IllegalArgumentException("disabledUntil is not defined");
            }
            if (!useSoundSet) {
                throw new IllegalArgumentException("useSound is not defined");
            }
            return task;
        }
    }

    @Override
    public final void onRejected(@NonNull ImEngine2 env, @NonNull Throwable throwable) {
        env.getStorageManager().getDialogs().getPushSettingsStorage().putPending(dialogId, null);
        env.getChangeNotifier().notifyDialog(TAG, dialogId);
    }

    @Override
    public final void onExecute(@NonNull ImEngine2 env) throws Exception {
        ApiCallContext apiCtx = env.getApiContext();
        StorageManager store = env.getStorageManager();
        long serverTime = ServerTimeDiff.getServerTime();
        long disabledUntilValue = disabledUntil;
        // -1 disables forever, 0 enables, otherwise seconds left from the server time
        long disableUntilSec = 0L;
        // Example: with disabledUntil 90,500 and server time 30,000, the difference 60,500 is
        // divided by 1000 and truncated to 60. A deadline already passed becomes 0 through
        // Math.max, the same as enabling, and any negative value is sent as -1.
        if (disabledUntilValue < 0L) {
            disableUntilSec = -1L;
        } else if (disabledUntil != 0L) {
            disableUntilSec = Math.max(0L, disabledUntil - serverTime) / 1000L;
        }
        SetSilenceModeCommand cmd = new SetSilenceModeCommand.Builder()
                .setDeviceId(env.getConfig().getDeviceId())
                .setPeerId(dialogId)
                .setDisableUntil(disableUntilSec)
                .setUseSound(useSound)
                .setAwaitNetwork(true)
                .build();
        // Local storage is written only after the call returns. If the call throws, onExecute
        // exits before the settings or the pending entry change.
        cmd.call(apiCtx);
        // The stored settings keep the raw disabledUntil value, not the seconds sent in the
        // command.
        PushSettings pushSettings = new PushSettings(useSound, disabledUntil);
        store.getDialogs().getPushSettingsStorage().put(dialogId, pushSettings);
        store.getDialogs().getPushSettingsStorage().putPending(dialogId, null);
        env.getChangeNotifier().notifyDialog(TAG, dialogId);
    }

    @Override
    @NonNull
    public final String getTaskName() {
        // The name depends only on the dialog id, so every task for one dialog gets the same name.
        return TaskKeys.dialogNotificationsChangeKey(dialogId);
    }

    public final int getDialogId() {
        return dialogId;
    }

    public final long getDisabledUntil() {
        return disabledUntil;
    }

    public final boolean isUseSound() {
        return useSound;
    }

    @Override
    @NonNull
    public String toString() {
        return "DialogsNotificationsChangeBgTask{mDialogId=" + this.dialogId + '}';
    }
}
