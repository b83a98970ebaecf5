/*
 * Task filter that accepts only dialog notification change tasks whose dialog id equals the one
 * given at construction. Any other task type is rejected, whatever dialog it belongs to.
 */
package com.vk.im.engine.internal.bg_tasks.filters;

import com.vk.im.engine.internal.bg_tasks.BgTask;
import com.vk.im.engine.internal.bg_tasks.BgTaskFilter;
import com.vk.im.engine.internal.bg_tasks.tasks.dialogs.DialogsNotificationsChangeBgTask;

public final class DialogIdFilter implements BgTaskFilter {
    private final int dialogId;

    public DialogIdFilter(int dialogId) {
        this.dialogId = dialogId;
    }

    @Override
    public final boolean accept(BgTask task) {
        return task instanceof DialogsNotificationsChangeBgTask &&
                ((DialogsNotificationsChangeBgTask) task).getDialogId() == dialogId;
    }
}
