/*
 * Keeps one unsent message draft per dialog, made of text and attachments, in a private "drafts"
 * SharedPreferences file whose keys carry the current dialog id. saveDraft writes the text plus
 * the attachments as one Base64 string, and getDraft reads them back. getDraft only restores into
 * an empty input and deletes the stored draft once it is read, so each draft is handed back at
 * most once. If serializing or restoring fails, the error is logged and the stored draft is
 * removed.
 */
package com.renrero.next.fragments.messages.chat.draft

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.vk.analytics.eventtracking.VkTracker
import com.vk.dto.common.Attachment
import com.renrero.next.attachments.AttachmentUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream

class DraftStore(private var dialogId: Int, context: Context) {

    /**
     * Lazy, so the preferences file is only opened on the first save or restore.
     */
    private val drafts: SharedPreferences by lazy {
        context.getSharedPreferences(
            "drafts",
            Context.MODE_PRIVATE
        )
    }

    data class Draft(val text: String, val attaches: List<Attachment>)

    // Format: attachment count followed by each serialized attachment, Base64-encoded.
    private fun serializeAttachments(list: List<Attachment>): String? {
        /**
         * Stays null for an empty list or a failed write, which tells saveDraft to drop the stored
         * attachments instead of writing them.
         */
        var encoded: String? = null
        if (list.isNotEmpty()) {
            var d: DataOutputStream? = null
            try {
                val bs = ByteArrayOutputStream()
                d = DataOutputStream(bs)
                // Writing the count first lets restoreAttachments know how many records to read,
                // for example the int 2 followed by two attachment records.
                d.writeInt(list.size)
                for (att in list) {
                    AttachmentUtils.serialize(d, att)
                }
                encoded = Base64.encodeToString(bs.toByteArray(), Base64.DEFAULT)
            } catch (e: Exception) {
                VkTracker.logException(IllegalStateException("Can't save msg draft", e))
                // saveDraft calls this before it builds its editor, so after a failure the text it
                // then writes is kept and only the attachments are lost.
                clearDraft()
            } finally {
                d?.close()
            }
        }
        return encoded
    }

    private fun clearDraft() {
        // The "mentions" key has no dialog id in it, so clearing any dialog's draft removes it for
        // every dialog.
        drafts.edit().remove("mentions").remove("text$dialogId")
            .remove("attach$dialogId").apply()
    }

    private fun restoreAttachments(): MutableList<Attachment> {
        val res = ArrayList<Attachment>()
        if (drafts.contains("attach" + dialogId)) {
            var d: DataInputStream? = null
            try {
                val s = drafts.getString("attach$dialogId", "")
                // The Base64 string is decoded with the same DEFAULT flags used when it was
                // encoded.
                d = DataInputStream(ByteArrayInputStream(Base64.decode(s, Base64.DEFAULT)))
                val size = d.readInt()
                for (i in 0 until size) {
                    val attachment = AttachmentUtils.deserialize(d)
                    res.add(attachment)
                }
            } catch (e: Exception) {
                VkTracker.logException(RuntimeException("Can't restore msg draft", e))
                clearDraft()
            } finally {
                d?.close()
            }
        }
        return res
    }

    fun getDraft(attachments: List<Attachment>, messageText: CharSequence): Draft? {
        // Only restores when the input is empty, so a stored draft never replaces text or
        // attachments the user already has.
        if (attachments.isEmpty() && messageText.isEmpty()) {
            if (!drafts.contains("text$dialogId")) {
                return null
            }
            val text = drafts.getString("text$dialogId", "")
            val restoredAttaches = restoreAttachments()
            // The stored draft is removed as soon as it is read.
            clearDraft()
            return Draft(text ?: "", restoredAttaches)
        }
        return null
    }

    fun setDialogId(dialogId: Int) {
        // Later saves and reads use this id's keys, and drafts saved under the old id stay in the
        // file.
        this.dialogId = dialogId
    }

    fun saveDraft(attachments: List<Attachment>, text: String): Boolean {
        return if (attachments.isEmpty() && text.isEmpty()) {
            // With nothing to keep, both keys are removed and false tells the caller that no draft
            // was saved.
            drafts.edit().remove("text$dialogId").remove("attach$dialogId").apply()
            false
        } else {
            val encodedAttaches = serializeAttachments(attachments)
            val editor = drafts.edit().putString("text$dialogId", text)
            if (encodedAttaches != null) {
                editor.putString("attach$dialogId", encodedAttaches)
            } else {
                editor.remove("attach$dialogId")
            }
            editor.apply()
            true
        }
    }
}
