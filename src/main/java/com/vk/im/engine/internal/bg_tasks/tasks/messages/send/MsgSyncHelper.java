/*
 * Applies new sync states to a locally stored message in one storage transaction. It loads the
 * message by local id, sets its time and sync state, updates its attachments, merges it back and
 * emits a change event. Only messages from the user are accepted. A missing local id or any other
 * message type throws IllegalArgumentException inside the transaction.
 */
package com.vk.im.engine.internal.bg_tasks.tasks.messages.send;

import android.support.annotation.WorkerThread;

import com.vk.core.network.ServerTimeDiff;
import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.events.ChangedAction;
import com.vk.im.engine.events.EngineEvent;
import com.vk.im.engine.internal.merge.messages.MsgInsertMergeTask;
import com.vk.im.engine.internal.merge.messages.MsgUpdateMergeTask;
import com.vk.im.engine.internal.merge.messages.WeightStrategy;
import com.vk.im.engine.internal.storage.StorageManager;
import com.vk.im.engine.internal.storage.StorageTransaction;
import com.vk.im.engine.internal.storage.delegates.messages.entry.MessagesEntryStorage;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachSyncState;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.MsgFromUser;
import com.vk.im.engine.models.messages.MsgSyncState;

import kotlin.Unit;

public final class MsgSyncHelper {
    /**
     * INSTANCE is the source passed to emitEvent, and the private constructor keeps it the only
     * instance.
     */
    public static final MsgSyncHelper INSTANCE;

    @WorkerThread
    public static final void applySyncStates(ImEnvironment env, final int localMsgId, final MsgSyncState msgSyncState,
                                             final AttachSyncState attachSyncState, final WeightStrategy strategy) {
        final MessagesEntryStorage msgStorage = env.getStorageManager().database().msgs();
        env.getStorageManager().execTransaction((StorageTransaction) (new StorageTransaction() {
            @Override
            public Object execute(StorageManager storageManager) {
                Msg msg = msgStorage.getByLocalId(localMsgId);
                if (msg == null) {
                    throw new IllegalArgumentException("Msg with localId = " + localMsgId + " not exist");
                } else if (!(msg instanceof MsgFromUser)) {
                    throw new IllegalArgumentException("Msg with localId = " + localMsgId + " is not from user");
                } else {
                    // Each call stamps the message with the current server time, replacing its
                    // previous time.
                    msg.setTime(ServerTimeDiff.getServerTime());
                    msg.setSyncState(msgSyncState);

                    // attaches already uploaded keep their state
                    for (Attach attach : ((MsgFromUser) msg).getAttachList()) {
                        if (attach.getSyncState() != AttachSyncState.DONE) {
                            attach.setSyncState(attachSyncState);
                        }
                    }

                    // A message still marked as not sent is inserted with the given weight
                    // strategy. Any other message goes through the update merge, which takes no
                    // strategy.
                    if (msg.isNotSent()) {
                        (new MsgInsertMergeTask(msg, strategy)).run(env);
                    } else {
                        (new MsgUpdateMergeTask(msg)).run(env);
                    }

                    // The event is emitted inside the transaction, after the merge, and carries
                    // the message's dialog id and id.
                    env.emitEvent(MsgSyncHelper.INSTANCE, (EngineEvent) (new ChangedAction(MsgSendBgTask.getTag(), msg.getDialogId(), msg.getId())));
                    return Unit.INSTANCE;
                }
            }
        }));

        return;
    }

    @WorkerThread
    public static void applySyncStatesAuto(ImEnvironment env, int localMsgId, MsgSyncState msgSyncState,
                                           AttachSyncState attachSyncState, WeightStrategy strategy, int
                                                   flags) {
        // Runs applySyncStates with the AUTO weight strategy, so inserting an unsent message uses
        // that strategy.
        applySyncStates(env, localMsgId, msgSyncState, attachSyncState, WeightStrategy.AUTO);
    }

    private MsgSyncHelper() {
    }

    static {
        MsgSyncHelper helper = new MsgSyncHelper();
        INSTANCE = helper;
    }
}
