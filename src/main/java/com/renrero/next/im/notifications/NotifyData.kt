/*
 * Immutable value for one message notification: the target dialog and message, display text,
 * sender details with an optional preloaded avatar bitmap, and flags for chat, sound, failure and
 * channel. Equality, hashing and toString use all eleven fields.
 */
package com.renrero.next.im.notifications

import android.graphics.Bitmap

/**
 * useSound is private, so callers cannot read it, but it still counts in equals, hashCode and
 * toString.
 */
class NotifyData(val dialogId: Int, val msgId: Int, val title: String?, val body: String?, val senderName: String?,
                          val senderAvatarUrl: String?, val senderAvatarBitmap: Bitmap?, val isChat: Boolean, private val useSound: Boolean,
                          val failed: Boolean, val isChannel: Boolean) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NotifyData) return false

        if (dialogId != other.dialogId) return false
        if (msgId != other.msgId) return false
        if (title != other.title) return false
        if (body != other.body) return false
        if (senderName != other.senderName) return false
        if (senderAvatarUrl != other.senderAvatarUrl) return false
        // android.graphics.Bitmap does not override equals, so this compares references: two
        // separate copies of the same image make the objects unequal.
        if (senderAvatarBitmap != other.senderAvatarBitmap) return false
        if (isChat != other.isChat) return false
        if (useSound != other.useSound) return false
        if (failed != other.failed) return false
        if (isChannel != other.isChannel) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from dialogId and folds each later field in with multiplier 31. Example: dialogId
        // 1 and msgId 2 give 31*1+2 = 33 before the text fields.
        var result = dialogId
        result = 31 * result + msgId
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (body?.hashCode() ?: 0)
        result = 31 * result + (senderName?.hashCode() ?: 0)
        result = 31 * result + (senderAvatarUrl?.hashCode() ?: 0)
        result = 31 * result + (senderAvatarBitmap?.hashCode() ?: 0)
        // Each boolean adds 1 or 0 after the multiply.
        result = 31 * result + (if (isChat) 1 else 0)
        result = 31 * result + (if (useSound) 1 else 0)
        result = 31 * result + (if (failed) 1 else 0)
        result = 31 * result + (if (isChannel) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "Notify(dialogId=$dialogId, msgId=$msgId, title=$title, body=$body, senderName=$senderName" +
                ", senderAvatarUrl=$senderAvatarUrl, senderAvatarBitmap=$senderAvatarBitmap, " +
                "isChat=$isChat, useSound=$useSound, failed=$failed, isChannel=$isChannel)"
    }

}
