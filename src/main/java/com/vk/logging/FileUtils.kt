/*
 * Archives log files into a zip and stages a copy of it for upload, with small file helpers that
 * report failure as false or null instead of throwing. A LogArchive keeps the zip at the base name
 * plus ".zip" and the upload copy at the base name plus "up.zip". createZip must run before
 * archive, because zipping into a null zipFile fails. archive zips the given files, adding the
 * base-name file itself, and deletes them once zipping succeeds. prepareUpload then copies the zip
 * to the upload path and deletes the zip.
 */
package com.vk.logging

import android.text.TextUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.channels.FileChannel
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object FileUtils {
    /**
     * Constructing an archive deletes any existing upload copy at once.
     */
    class LogArchive(val baseName: String) {
        init {
            deletePath(upZipPath())
        }
        /**
         * Set by createZip and cleared when archive fails or prepareUpload succeeds; prepareUpload
         * returns null while it is null.
         */
        private var zipFile: File? = null
        private fun zipPath() = if (!TextUtils.isEmpty(baseName)) "$baseName.zip" else null
        /**
         * For baseName "/data/log" the paths are "/data/log.zip" and "/data/logup.zip", with no
         * separator; an empty base name gives null, which deletePath and fileExists treat as
         * nothing to do.
         */
        private fun upZipPath() = if (!TextUtils.isEmpty(baseName)) "${baseName}up.zip" else null
        fun hasNoBaseName() = TextUtils.isEmpty(baseName)
        fun archive(files: ArrayList<File>): Boolean {
            // This adds to the caller's list, so the base-name file is zipped and deleted along
            // with the others.
            if (File(baseName).exists()) files.add(File(baseName))
            if (FileUtils.zipFiles(files, zipFile)) {
                files.forEach {
                    if (it.exists()) it.delete()
                }
                return true
            }
            // After a failure, prepareUpload returns null until createZip runs again.
            zipFile = null
            return false
        }
        fun deleteArchives() {
            deletePath(zipPath())
            deletePath(upZipPath())
        }
        fun deleteZip() {
            deletePath(zipPath())
        }
        /**
         * Copies the archive to the upload path, removes the archive and returns the upload path.
         */
        fun prepareUpload(): String? {
            if (zipFile == null) return null
            if (!fileExists(zipPath())) return null
            try {
                val zip = File(zipPath()!!)
                val upZip = File(upZipPath()!!)
                // createFile also makes missing parent directories; FileOutputStream then
                // truncates the file before the copy.
                if (!upZip.exists()) createFile(upZip)
                var input: FileChannel? = null
                var output: FileChannel? = null
                try {
                    input = FileInputStream(zip).channel
                    output = FileOutputStream(upZip).channel
                    output!!.transferFrom(input, 0, input!!.size())
                } finally {
                    input?.close()
                    output?.close()
                }
                // The zip is deleted only after the copy completes; on any exception the zip and
                // zipFile are left as they were.
                deletePath(zipPath())
                zipFile = null
                return upZipPath()
            } catch (_: Exception) {
                return null
            }
        }
        fun createZip(): Boolean {
            zipFile = File(zipPath())
            // A missing zip has length 0, so this is true only for an existing non-empty zip.
            return zipFile!!.length() > 0L
        }
    }

    @JvmStatic
    fun appendToFile(str: StringBuilder?, f: File) {
        try {
            // A null builder throws here and is swallowed, so nothing is appended.
            val data = str!!.toString().toByteArray()
            FileOutputStream(f, true).use { stream -> stream.write(data) }
        } catch (_: Exception) {
        }
    }

    @JvmStatic
    fun fileExists(path: String?) = path != null && !TextUtils.isEmpty(path) && File(path).exists()

    @JvmStatic
    fun createFile(f: File?): Boolean {
        f ?: return false
        try {
            f.parentFile.let { dir ->
                if (!dir.exists()) dir.mkdirs()
            }
            // Returns false if the file already exists.
            return f.createNewFile()
        } catch (_: Exception) {
        }
        return false
    }

    fun deleteFile(f: File?): Boolean {
        f ?: return false
        if (!f.exists()) return false
        return if (f.isDirectory) deleteRecursively(f) else f.delete()
    }

    /**
     * Children are deleted depth first and their failures are ignored; the final delete succeeds
     * only if the directory ended up empty.
     */
    private fun deleteRecursively(directory: File): Boolean {
        if (directory.exists()) {
            directory.listFiles()?.forEach {
                if (it.isDirectory) deleteRecursively(it) else it.delete()
            }
        }
        return directory.delete()
    }

    fun zipFiles(files: ArrayList<File>, zipFile: File?): Boolean {
        if (files.isEmpty() || zipFile == null) {
            deleteFile(zipFile)
            return false
        }
        var zipStream: ZipOutputStream? = null
        try {
            files.forEach {
                // Missing entries, non-regular files and files under 4 bytes are skipped, so a
                // 3-byte file never reaches the zip.
                if (!it.exists() || !it.isFile || it.length() < 4L) return@forEach
                // The output is opened lazily at the first qualifying file, so if none qualify,
                // any existing zip is not rewritten and the length check below decides.
                val stream = zipStream ?: ZipOutputStream(FileOutputStream(zipFile)).also { z -> zipStream = z }
                FileInputStream(it.absolutePath).use { fi ->
                    val entry = ZipEntry(it.name)
                    stream.putNextEntry(entry)
                    fi.copyTo(stream)
                    stream.closeEntry()
                }
            }
        } catch (_: Exception) {
            deleteFile(zipFile)
            return false
        } finally {
            zipStream?.let { stream ->
                try {
                    // Closing writes the zip's central directory; errors while closing are
                    // ignored.
                    stream.close()
                } catch (_: Exception) {
                }
            }
        }
        // An empty result is deleted so callers never see a zero-length zip.
        if (zipFile.length() == 0L) {
            deleteFile(zipFile)
            return false
        }
        return true
    }

    fun recreateFile(f: File?): Boolean {
        f ?: return false
        return try {
            with(f) {
                // If the delete fails, for example on a non-empty directory, createNewFile returns
                // false.
                if (exists()) delete()
                createFile(f)
            }
        } catch (_: Exception) {
            false
        }
    }

    fun deletePath(path: String?): Boolean = path != null && !TextUtils.isEmpty(path) && deleteFile(File(path))
}
