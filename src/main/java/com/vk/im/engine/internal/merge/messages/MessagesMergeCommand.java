package com.vk.im.engine.internal.merge.messages;

import android.util.SparseArray;

import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.commands.Command;
import com.vk.im.engine.internal.storage.StorageManager;
import com.vk.im.engine.internal.storage.delegates.messages.entry.MessagesEntryStorage;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.utils.collection.IntArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stores messages that came from the server: one already stored under its vkId keeps its local id,
 * a new one gets the next; each is marked with the current phase. Gives the stored messages.
 */
public final class MessagesMergeCommand extends Command<List<Msg>> {

    private final Collection<? extends Msg> msgs;

    public MessagesMergeCommand(Collection<? extends Msg> msgs) {
        this.msgs = msgs;
    }

    @Override
    public List<Msg> execute(ImEngine2 env) {
        return env.getStorageManager().execTransaction((StorageManager sm) -> {
            final MessagesEntryStorage storage = sm.database().msgs();
            final IntArrayList vkIds = new IntArrayList(msgs.size());
            for (Msg msg : msgs) vkIds.add(msg.getVkId());
            final SparseArray<Msg> stored = storage.getByVkIds(vkIds);
            final int phase = sm.system().getPhase();
            final List<Msg> result = new ArrayList<>(msgs.size());
            for (Msg msg : msgs) {
                final Msg old = stored.get(msg.getVkId());
                msg.setLocalId(old == null ? 0 : old.getLocalId());
                msg.setPhaseId(phase);
                msg.setWeight(LocalIdGenerator.INSTANCE.newLocalId(msg));
                storage.put(msg);
                result.add(msg);
            }
            return result;
        });
    }
}
