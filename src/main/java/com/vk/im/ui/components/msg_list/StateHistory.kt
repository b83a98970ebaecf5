/*
 * Holds the message-list state for one dialog: loaded messages, the dialog entity, member info,
 * read and last weights, the visible range and the current load kind. beginLoad lets only one INIT
 * or MORE load run at a time, and reset clears everything and ends any load. buildUpdateArgs and
 * getMembersUpdate turn missing or expired data into refresh requests. collectAudioMsgs gathers
 * the run of nearby audio messages around a given one.
 */
package com.vk.im.ui.components.msg_list

import com.vk.im.engine.models.ContentIds
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.EntityValue
import com.vk.im.engine.models.MembersInfo
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgList
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.EntryList
import com.vk.im.ui.components.viewcontrollers.msg_list.ListState
import java.util.ArrayList

internal class StateHistory {

    val dialogs = EntityValue<Dialog>()
    val members = MembersInfo()

    /**
     * Changes only through beginLoad, which reset also uses.
     */
    var state: State = State.NONE
        private set
    var fromCache: Boolean = false
    var lastWeight = 0
    /**
     * hasUnread compares this value against the vkId of the newest message.
     */
    var readWeight = 0
    var loaded: Boolean = false
    /**
     * -1 means no visible position has been recorded.
     */
    var firstVisible = -1
    var lastVisible = -1
    var listState: ListState? = null

    var history = MsgList()
    var entryState = EntryList()

    constructor(dialog: Dialog? = null) {
        dialogs.copyFrom(EntityValue.of(dialog))
    }

    val isMore: Boolean
        get() = state == State.MORE

    val isInit: Boolean
        get() = state == State.INIT

    /**
     * Linear scan over the loaded list. A null id never matches, so it returns null.
     */
    fun findMsg(id: Int?): Msg? {
        for (msg in history.list) {
            if (id != null && msg.id == id) {
                return msg
            }
        }
        return null
    }

    /**
     * NONE is always accepted and ends a load. INIT or MORE is accepted only when nothing is
     * running; for example, INIT during MORE throws.
     */
    fun beginLoad(s: State) {
        if (s != State.NONE && state != State.NONE) {
            throw IllegalStateException("Starting new load task ($s) when old one ($state) has not finished")
        }
        state = s
    }

    /**
     * entryState and listState are assigned by reference, so both instances share those objects.
     * state, loaded, fromCache and the visible range are not copied.
     */
    fun copyFrom(other: StateHistory) {
        history = other.history.copy()
        dialogs.copyFrom(other.dialogs)
        members.assignFrom(other.members)
        entryState = other.entryState
        readWeight = other.readWeight
        lastWeight = other.lastWeight
        listState = other.listState
    }

    fun mergeMembers(info: MembersInfo) {
        members.mergeWith(info)
    }

    fun removeMembers(info: MembersInfo) {
        members.mergeWith(info)
    }

    fun addListener(c: EntityIntMap<Msg>?) {
        history.mergeFrom(c)
    }

    fun removeListener(c: EntityIntMap<Msg>?) {
        history.copyFrom(c)
    }

    /**
     * beginLoad(NONE) never throws, so reset also cancels the load state.
     */
    fun reset() {
        history.clear()
        dialogs.reset()
        members.invalidateAll()
        entryState.clear()
        loaded = false
        readWeight = 0
        lastWeight = 0
        listState = null
        firstVisible = -1
        beginLoad(State.NONE)
    }

    /**
     * Falls back to the minimum weight when nothing older exists or the list is empty; otherwise
     * the oldest loaded message is the ref.
     */
    val oldestRef: Weight
        get() = when {
            !history.hasHistoryBefore -> Weight.minimum()
            history.list.isEmpty() -> Weight.minimum()
            else -> Weight(history.list[0])
        }

    val newestRef: Weight
        get() = when {
            !history.hasHistoryAfter -> Weight.maximum()
            history.list.isEmpty() -> Weight.maximum()
            else -> Weight(history.list[history.list.size - 1])
        }

    fun hasPending(): Boolean {
        return dialogs.isMissing || dialogs.isExpired || history.hasMissedOrExpired()
    }

    fun hasMembersPending(): Boolean {
        return members.hasExpired() || members.hasMissing()
    }

    /**
     * Scans from the newest message back to the newest expired one. With 5 messages and index 2
     * expired, the request runs before list[3]. If index 4 is expired, it uses list[4], or the
     * maximum weight when no newer history exists. Returns null when the pending data is only the
     * dialog or members.
     */
    fun buildUpdateArgs(): HistoryUpdateArgs? {
        if (!hasPending()) return null

        val i = history.list.size - 1
        var sinceIndex = -1
        for (a in i downTo 0) {
            val msg = history.list[a]
            if (history.expired.contains(msg.id)) {
                sinceIndex = a
                break
            }
        }
        if (sinceIndex < 0) return null

        if (sinceIndex == i) {
            val ref: Weight
            if (history.hasHistoryAfter) {
                ref = Weight(history.list[i])
            } else {
                ref = Weight.maximum()
            }
            return HistoryUpdateArgs(ref, Direction.BEFORE, 200)
        } else {
            val since = history.list[sinceIndex + 1]
            return HistoryUpdateArgs(Weight(since), Direction.BEFORE, 200)
        }
    }

    fun getMembersUpdate(): ContentIds? {
        return if (hasMembersPending())
            members.collectMissedExpired()
        else
            null
    }

    /**
     * Grows outward from the given message while neighbours are user audio messages. Each gap is
     * measured from the previously accepted message, not from the start. For example, with
     * interval 60 and times 100, 150, 230 starting at 150, the scan keeps 100 and stops at 230.
     * The result is in list order.
     */
    fun collectAudioMsgs(attach: AttachAudioMsg, interval: Long): List<MsgFromUser> {
        if (history.list.isEmpty()) return emptyList()
        val i = history.indexOfId(attach.localId)
        if (i < 0) return emptyList()
        return history.list[i]
                .let { msg ->
                    val msgs = ArrayList<Msg>()
                    var prevTime = msg.time
                    for(j in i - 1 downTo 0) {
                        val otherMsg = history.list[j]
                        val isAudioMessage = otherMsg is MsgFromUser && otherMsg.containsAttachOfType(AttachAudioMsg::class.java)
                        val diff = Math.abs(otherMsg.time - prevTime)
                        if(isAudioMessage && diff <= interval) {
                            msgs += otherMsg
                            prevTime = otherMsg.time
                        } else {
                            break
                        }
                    }
                    msgs.reverse() // dueto loop downTo
                    msgs += msg
                    prevTime = msg.time
                    for(j in i + 1 until history.list.size) {
                        val otherMsg = history.list[j]
                        val isAudioMessage = otherMsg is MsgFromUser && otherMsg.containsAttachOfType(AttachAudioMsg::class.java)
                        val diff = Math.abs(otherMsg.time - prevTime)
                        if(isAudioMessage && diff <= interval) {
                            msgs += otherMsg
                            prevTime = otherMsg.time
                        } else {
                            break
                        }
                    }
                    msgs
                }
                .filterIsInstance<MsgFromUser>()
    }

    fun hasPendingLoads(): Boolean {
        return state != State.NONE
    }

    fun hasUnread(): Boolean {
        // With an empty list, -1 is compared, so this reports unread only if readWeight is
        // negative.
        val lastVkId = history.list.lastOrNull()?.vkId ?: -1
        return lastVkId > readWeight
    }

    enum class State {

        NONE,
        INIT,
        MORE
    }

    /**
     * Equality and hashCode combine sinceRef, direction and limit.
     */
    class HistoryUpdateArgs(val sinceRef: Weight, val direction: Direction, _limit: Int) {


        private val limit = 200

        override fun toString(): String {
            return "HistoryUpdateArgs(sinceWeight=$sinceRef, direction=$direction, limit=$limit)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is HistoryUpdateArgs) return false

            if (sinceRef != other.sinceRef) return false
            if (direction != other.direction) return false
            if (limit != other.limit) return false

            return true
        }

        override fun hashCode(): Int {
            var result = sinceRef.hashCode()
            result = 31 * result + direction.hashCode()
            result = 31 * result + limit
            return result
        }
    }

}
