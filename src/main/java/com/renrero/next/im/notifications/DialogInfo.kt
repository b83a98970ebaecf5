/*
 * Groups a dialog, one of its messages and its member info, as returned by NotifyInfoLoader.
 * Equality and hashing use all three fields. A null field equals only null and hashes as 0.
 */
package com.renrero.next.im.notifications

import com.vk.im.engine.models.MembersSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg

class DialogInfo(val dialog: Dialog?, val msg: Msg?, val members: MembersSimpleInfo?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DialogInfo) return false
        if (dialog != other.dialog) return false
        if (msg != other.msg) return false
        if (members != other.members) return false
        return true
    }

    override fun hashCode(): Int {
        // Standard 31-multiplier fold; if all three fields are null, the hash is 0.
        var result = dialog?.hashCode() ?: 0
        result = 31 * result + (msg?.hashCode() ?: 0)
        result = 31 * result + (members?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Info(dialog=$dialog, msg=$msg, members=$members)"
    }
}
