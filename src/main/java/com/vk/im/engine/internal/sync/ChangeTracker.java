/*
 * Accumulates the changes found during a sync pass in maps and sets keyed by peer, dialog or
 * profile id, each created lazily on its first record. collectEvents turns these records into a
 * list of EngineEvents in a fixed order. For changed dialogs and online ids it runs engine
 * commands to fetch the entities the events carry. The three listener maps are separate
 * bookkeeping: they are filled through addMessageListener, addOtherListener and updateCounter,
 * read through getters, and never touched by collectEvents. The change records are never cleared,
 * so a tracker keeps everything it has recorded.
 */
package com.vk.im.engine.internal.sync;

import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.dialogs.DialogGetCmd;
import com.vk.im.engine.commands.dialogs.DialogGetRequest;
import com.vk.im.engine.commands.entities.SourceCacheCommand;
import com.vk.im.engine.events.ChangedAction;
import com.vk.im.engine.events.ChatTypingAction;
import com.vk.im.engine.events.DialogsAction;
import com.vk.im.engine.events.EngineEvent;
import com.vk.im.engine.events.FlagAction;
import com.vk.im.engine.events.NotifyAction;
import com.vk.im.engine.events.OnMsgEditEvent;
import com.vk.im.engine.events.OnMsgReadEvent;
import com.vk.im.engine.events.OnlineAction;
import com.vk.im.engine.events.PeerListAction;
import com.vk.im.engine.events.PeerRemoveAction;
import com.vk.im.engine.models.EntityIntMap;
import com.vk.im.engine.models.Online;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.Weight;
import com.vk.im.engine.utils.collection.IntArrayList;
import com.vk.im.engine.utils.collection.IntArraySet;
import com.vk.im.engine.utils.collection.IntCollection;
import com.vk.im.engine.utils.collection.IntCollections;
import com.vk.im.engine.utils.collection.IntSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Трекер изменений
 */
public final class ChangeTracker {
    /**
     * Bags of ids per key, filled by addChangedId; step 9 passes the whole map to ChangedAction.
     */
    @Nullable
    private volatile SparseArray<IntCollection> changedIds;
    /**
     * Message ids per dialog, filled by addNewMsgId.
     */
    @Nullable
    private volatile SparseArray<IntCollection> addedIds;
    @Nullable
    private volatile SparseArray<IntCollection> deletedIds;
    @Nullable
    private volatile SparseArray<IntCollection> editedIds;
    /**
     * Filled by addNotifyId.
     */
    @Nullable
    private volatile IntArraySet notifyIds;
    @Nullable
    private volatile IntArraySet changedDialogIds;
    @Nullable
    private volatile IntArraySet onlineIds;
    @Nullable
    private volatile SparseArray<Online> onlineStates;
    /**
     * Latest Weight per profile, filled by putSparseProfile; step 7 reads only the values.
     */
    @Nullable
    private volatile SparseArray<Weight> sparseProfiles;
    @Nullable
    private volatile SparseIntArray inReadTill;
    @Nullable
    private volatile SparseIntArray outReadTill;
    /**
     * Per peer, the listener set first registered through addMessageListener; updateCounter
     * removes message ids from it.
     */
    private final SparseArray<IntSet> messageListeners = new SparseArray<>(0);
    private final SparseArray<IntSet> otherListeners = new SparseArray<>(0);
    /**
     * Per peer, the message ids recorded by updateCounter; addListeners removes newly registered
     * ids from it.
     */
    private final SparseArray<IntSet> listenerSet = new SparseArray<>(0);
    /**
     * Null until setFlagN is called; only an explicit true produces an event.
     */
    @Nullable
    private volatile Boolean flagN;
    @Nullable
    private volatile Boolean flagA;

    /**
     * Any engine.execute call can throw, which aborts the whole collection and discards the events
     * built so far. obj is passed unchanged to every event as its first argument.
     */
    public final List<EngineEvent> collectEvents(ImEngine engine, Object obj) throws Exception {
        final List<EngineEvent> events = new ArrayList<>();

        // 1. generate count event for added ids
        if (this.addedIds != null && this.addedIds.size() > 0) {
            // The count is the number of dialogs with new messages, not the number of messages:
            // ids 5 and 6 in dialog 10 plus id 7 in dialog 20 give 2.
            events.add(new OnlineAction(obj, Weight.getDefault(), this.addedIds.size()));
        }

        // 2. generate peer list events
        final IntCollection notifyIds = (this.notifyIds == null) ? IntCollections.getEmptyIntSequence() : this.notifyIds;
        // Every PeerListAction gets the same notify-id collection, or an empty one when none were
        // recorded.
        if (this.addedIds != null && this.addedIds.size() > 0) {
            for (int i = 0; i < this.addedIds.size(); i++) {
                // Each dialog's message ids are passed in the order addNewMsgId added them to that
                // dialog's list.
                events.add(new PeerListAction(obj, this.addedIds.keyAt(i), this.addedIds.valueAt(i), notifyIds));
            }
        }

        // 3. generate peer removed event
        if (this.deletedIds != null && this.deletedIds.size() > 0) {
            for (int i = 0; i < this.deletedIds.size(); i++) {
                events.add(new PeerRemoveAction(obj, this.deletedIds.keyAt(i), this.deletedIds.valueAt(i)));
            }
        }

        // 4. generate on message edit events
        if (this.editedIds != null && this.editedIds.size() > 0) {
            for (int i = 0; i < this.editedIds.size(); i++) {
                int peerId = this.editedIds.keyAt(i);
                IntCollection msgIds = this.editedIds.valueAt(i);
                for (int j = 0; j < msgIds.size(); j++) {
                    // One event for each entry in each dialog's bag.
                    events.add(new OnMsgEditEvent(obj, peerId, msgIds.get(j)));
                }
            }
        }

        // 5. generate on messages read events
        if (this.inReadTill != null) {
            // Emits one event per peer, holding the last value put for it. The true flag sets
            // these apart from step 6.
            for (int i = 0; i < this.inReadTill.size(); i++) {
                events.add(new OnMsgReadEvent(obj, this.inReadTill.keyAt(i), this.inReadTill.valueAt(i), true));
            }
        }

        // 6. generate on messages read events (2)
        if (this.outReadTill != null) {
            for (int i = 0; i < this.outReadTill.size(); i++) {
                events.add(new OnMsgReadEvent(obj, this.outReadTill.keyAt(i), this.outReadTill.valueAt(i), false));
            }
        }

        // 7. generate profile-online event
        if (this.sparseProfiles != null && this.sparseProfiles.size() > 0) {
            for (int i = 0; i < this.sparseProfiles.size(); i++) {
                // The profile id key is not passed on; each event carries only the weight and a
                // count of 1.
                events.add(new OnlineAction(obj, this.sparseProfiles.valueAt(i), 1));
            }
        }

        // 8. generate dialogs-changed event
        if (this.changedDialogIds != null && !this.changedDialogIds.isEmpty()) {
            // All changed dialog ids go into a single command and a single DialogsAction.
            final DialogGetRequest rawDataDiHolder = new DialogGetRequest(new DialogGetCmd(this.changedDialogIds));
            final EntityIntMap extractedDiResponseWrapper = engine.execute(this, rawDataDiHolder);
            events.add(new DialogsAction(obj, extractedDiResponseWrapper));
        }

        // 9. generate changed event
        if (!((this.changedIds == null) || (this.changedIds.size() == 0))) {
            events.add(new ChangedAction(obj, this.changedIds));
        }

        // 10. generate online event
        if ((this.onlineIds != null) && !(this.onlineIds.isEmpty())) {
            // The entities for onlineIds are requested with Source.CACHE and wrapped in a
            // ChatTypingAction.
            final SourceCacheCommand rawEntitiesDiHolder = new SourceCacheCommand(this.onlineIds, Source.CACHE);
            final EntityIntMap extractedEntitiesDiResponseWrapper = engine.execute(this, rawEntitiesDiHolder);
            events.add(new ChatTypingAction(obj, extractedEntitiesDiResponseWrapper));
        }

        // 11. generate notify event
        if (Boolean.TRUE.equals(this.flagN)) {
            // A flag that was never set (null) or set to false adds nothing.
            events.add(new NotifyAction(obj));
        }

        // 12. generate flag-a event
        if (Boolean.TRUE.equals(this.flagA)) {
            events.add(new FlagAction(obj));
        }

        return events;
    }

    /**
     * Keeps the first set registered for an id; a later call leaves that set in place and does not
     * merge the new ids into it. The set itself is stored, so later changes to the caller's set
     * show up here. In both cases the given ids are removed from the id's entry in listenerSet.
     */
    private void addListeners(SparseArray<IntSet> destination, int id, IntSet entities) {
        IntSet base = destination.get(id);
        if (base == null) {
            destination.put(id, entities);
        }

        IntSet other = listenerSet.get(id);
        if (other != null) {
            other.removeAll(entities);
        }
    }

    public final void addChangedDialogId(int id) {
        if (changedDialogIds == null) {
            // Created on first use, so an untouched tracker skips step 8.
            changedDialogIds = new IntArraySet();
        }
        changedDialogIds.add(id);
    }

    public final void addChangedId(int id, int typingMsgId) {
        if (changedIds == null) {
            changedIds = new SparseArray<>();
        }

        // One bag per id, created when the id is first seen.
        IntCollection bag = changedIds.get(id);
        if (bag == null) {
            bag = new IntArraySet();
            changedIds.put(id, bag);
        }

        bag.add(typingMsgId);
    }

    /**
     * Marks the peer for the online lookup of step 10 and stores its latest state, replacing any
     * earlier one.
     */
    public final void addOnline(int peerId, Online state) {
        if (onlineIds == null) {
            onlineIds = new IntArraySet();
        }
        onlineIds.add(peerId);

        if (onlineStates == null) {
            onlineStates = new SparseArray<>();
        }
        onlineStates.put(peerId, state);
    }

    public final void putSparseProfile(int profileId, Weight newOnline) {
        if (sparseProfiles == null) {
            sparseProfiles = new SparseArray<>();
        }

        sparseProfiles.put(profileId, newOnline);
    }

    public final void addMessageListener(int peerId, IntSet listeners) {
        this.addListeners(messageListeners, peerId, listeners);
    }

    /**
     * Moves msgId for the peer out of its messageListeners set and into its listenerSet, creating
     * that set on first use; this is the reverse of the removal in addListeners.
     */
    public final void updateCounter(int peerId, Integer msgId) {
        final IntSet set1 = messageListeners.get(peerId);
        if (set1 != null) {
            set1.remove(msgId);
        }

        IntSet set2 = listenerSet.get(peerId);
        if (set2 == null) {
            set2 = new IntArraySet();
            listenerSet.put(peerId, set2);
        }

        if (!set2.contains(msgId)) {
            set2.add(msgId);
        }
    }

    /**
     * A later call with false overrides an earlier true, so step 12 follows only the last call.
     */
    public final void markFlagA(boolean bool) {
        this.flagA = Boolean.valueOf(bool);
    }

    public final boolean hasFlagA() {
        return Boolean.TRUE.equals(this.flagA);
    }

    /**
     * Returns the live map rather than a copy, so changes made by callers are seen by the tracker.
     */
    public final SparseArray<IntSet> getMessageListeners() {
        return messageListeners;
    }

    public final void addNotifyId(int id) {
        if (notifyIds == null) {
            notifyIds = new IntArraySet();
        }
        notifyIds.add(id);
    }

    /**
     * Feeds steps 1 and 2; each dialog's bag is a list, kept in the order ids arrive.
     */
    public final void addNewMsgId(int dialogId, int msgId) {
        if (addedIds == null) {
            addedIds = new SparseArray<>();
        }

        IntCollection bag = addedIds.get(dialogId);
        if (bag == null) {
            bag = new IntArrayList();
            addedIds.put(dialogId, bag);
        }

        bag.add(msgId);
    }

    public final void addOtherListener(int peerId, IntSet listeners) {
        this.addListeners(otherListeners, peerId, listeners);
    }

    /**
     * As with markFlagA, the last call decides whether step 11 fires.
     */
    public final void setFlagN(boolean bool) {
        this.flagN = Boolean.valueOf(bool);
    }

    public final SparseArray<IntSet> getOtherListeners() {
        return otherListeners;
    }

    /**
     * Fills editedIds keyed by dialogId, which feeds the edit events of step 4.
     */
    public final void addEditedMsgId(int dialogId, int msgId) {
        if (editedIds == null) {
            editedIds = new SparseArray<>();
        }

        IntCollection bag = editedIds.get(dialogId);
        if (bag == null) {
            bag = new IntArrayList();
            editedIds.put(dialogId, bag);
        }

        bag.add(msgId);
    }

    public final SparseArray<IntSet> getListenerSet() {
        return listenerSet;
    }

    /**
     * Fills deletedIds keyed by dialogId, which feeds the PeerRemoveAction events of step 3.
     */
    public final void addDeletedMsgId(int dialogId, int msgId) {
        if (deletedIds == null) {
            deletedIds = new SparseArray<>();
        }

        IntCollection bag = deletedIds.get(dialogId);
        if (bag == null) {
            bag = new IntArrayList();
            deletedIds.put(dialogId, bag);
        }

        bag.add(msgId);
    }

    /**
     * The last value per peer wins. Read by step 5.
     */
    public final void putInReadTill(int peerId, int tillMsgId) {
        if (inReadTill == null) {
            inReadTill = new SparseIntArray();
        }
        inReadTill.put(peerId, tillMsgId);
    }


    /**
     * The last value per peer wins. Read by step 6.
     */
    public final void putOutReadTill(int peerId, int tillMsgId) {
        if (outReadTill == null) {
            outReadTill = new SparseIntArray();
        }
        outReadTill.put(peerId, tillMsgId);
    }

}
