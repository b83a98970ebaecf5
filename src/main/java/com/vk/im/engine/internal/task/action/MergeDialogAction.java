/*
 * Sync action that merges one dialog through DialogsMerger, taking the dialog id from the update
 * at construction, when the merger decides a merge is needed; it then reports that dialog as
 * changed.
 */
package com.vk.im.engine.internal.task.action;

import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.internal.merge.dialogs.DialogsMerger;
import com.vk.im.engine.internal.sync.ChangeDispatcher;
import com.vk.im.engine.internal.sync.ChangeTracker;
import com.vk.im.engine.internal.sync.SyncEvent;
import com.vk.im.engine.models.updates.DialogUpdate;

public final class MergeDialogAction extends ChangeDispatcher {

    private final ImEngine2 engine;
    private final int dialogId;
    /**
     * Starts false and is set by handleEvent once the merge has run, then stays true for the life
     * of this instance.
     */
    private boolean merged;

    public MergeDialogAction(ImEngine2 engine, DialogUpdate dialogMember) {
        this.engine = engine;
        this.dialogId = dialogMember.getDialogId();
    }

    @Override
    protected final void handleChange(ChangeTracker change) {
        // The dialog id is reported only after handleEvent has actually merged in this same
        // instance; a skipped merge reports nothing.
        if (merged) {
            change.addChangedDialogId(dialogId);
        }
    }

    @Override
    protected final void handleEvent(SyncEvent event) {
        if (!DialogsMerger.shouldMerge(engine, dialogId)) {
            return;
        }
        // The third argument is passed as null.
        DialogsMerger.INSTANCE.merge(engine, dialogId, null);
        merged = true;
    }
}
