/*
 * Event for a read change that carries a dialog id, a till-message id and an incoming flag. It
 * compares by value on all four fields, changerTag included.
 */
package com.vk.im.engine.events

class OnMsgReadEvent(
    changerTag: Any?,
    val dialogId: Int,
    val tillMsgId: Int,
    val isIncoming: Boolean
) : EngineEvent(changerTag) {

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is OnMsgReadEvent -> false
            changerTag != other.changerTag -> false
            dialogId != other.dialogId -> false
            tillMsgId != other.tillMsgId -> false
            isIncoming != other.isIncoming -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        // A null changerTag hashes as 0, which matches equals treating two null tags as equal.
        var result = (changerTag?.hashCode() ?: 0)
        result = 31 * result + dialogId
        result = 31 * result + tillMsgId
        // The flag adds 1 or 0, keeping hashCode consistent with equals.
        result = 31 * result + if (isIncoming) 1 else 0
        return result
    }

    override fun toString(): String {
        return "OnMsgReadEvent(changerTag=$changerTag, dialogId=$dialogId, tillMsgId=$tillMsgId, isIncoming=$isIncoming)"
    }

}
