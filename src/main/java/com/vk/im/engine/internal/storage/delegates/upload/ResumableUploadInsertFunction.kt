/*
 * Saves one resumable upload record as a function applied to a database. It first deletes any rows
 * for the attachment's local id, then inserts a fresh row built from the info fields, so saving
 * the same attachment again replaces its earlier rows instead of adding more. The statement is
 * compiled, bound, executed once and closed inside the call.
 */
package com.vk.im.engine.internal.storage.delegates.upload

import android.database.sqlite.SQLiteDatabase
import com.vk.im.engine.models.upload.ResumableAttachUploadInfo
import org.intellij.lang.annotations.Language

private class ResumableUploadInsertFunction(private val info: ResumableAttachUploadInfo) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        db.execSQL("DELETE FROM resumable_upload WHERE attach_local_id = ${info.attachLocalId}")

        @Language("SQLite")
        val q = """
                        INSERT INTO resumable_upload (attach_local_id, target_file,
                        target_file_removable, is_prepared, content_filename, content_type,
                        session_id, bytes_uploaded, bytes_total) VALUES (?,?,?,?,?,?,?,?,?)
                        """
        val st = db.compileStatement(q)
        st.bindLong(1, info.attachLocalId)
        st.bindString(2, info.targetFile)
        // SQLite has no boolean type, so flags are stored as 1 or 0.
        st.bindLong(3, (if (info.targetFileRemovable) 1 else 0).toLong())
        st.bindLong(4, (if (info.isPrepared) 1 else 0).toLong())
        st.bindString(5, info.contentFileName)
        st.bindString(6, info.contentType)
        st.bindString(7, info.sessionId)
        st.bindLong(8, info.bytesUploaded)
        st.bindLong(9, info.bytesTotal)
        st.executeInsert()
        st.clearBindings()
        st.close()
    }
}
