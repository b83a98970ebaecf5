/*
 * Carries the dialog id, title label and icon bitmap that DialogShortcuts.buildShortcutArgs
 * produces and pinDialogShortcut consumes, with equality and hashing defined over all three
 * fields.
 */
package com.renrero.next.shortcuts

import android.graphics.Bitmap

class DialogShortcutArgs(val dialogId: Int,
                         val label: String,
                         val icon: Bitmap) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DialogShortcutArgs) return false

        if (dialogId != other.dialogId) return false
        if (label != other.label) return false
        if (icon != other.icon) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash folds in the fields in the same order that equals compares them, using
        // multiplier 31, so equal instances always give equal hashes.
        var result = dialogId
        result = 31 * result + label.hashCode()
        result = 31 * result + icon.hashCode()
        return result
    }

    override fun toString(): String {
        return "ImDialogShortcutArgs(dialogId=$dialogId, label=$label, icon=$icon)"
    }

}
