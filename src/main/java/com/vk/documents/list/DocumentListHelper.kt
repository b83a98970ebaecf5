/*
 * Helper for a documents list screen: it splits one DocsResult into per-type sections or tab
 * fragments, launches the file and media pickers, turns their results back into pending
 * attachments, and opens or downloads a single document. Each picker launch uses a request code
 * (103 for files, 101 by default for media), and extractAttachments must get that same code back
 * to know how to read the result intent. groupByDocType and buildFragments both go through
 * filterByType, so sections and tabs get the same filtered lists in docTypes order.
 */
package com.vk.documents.list

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.vk.attachpicker.PhotoVideoAttachActivity
import com.vk.core.common.VkPaginationList
import com.vk.core.util.DownloadUtils
import com.vk.documents.TypedDocumentsFragment
import com.vk.permission.PermissionHelper
import com.renrero.next.R
import com.renrero.next.api.Document
import com.renrero.next.api.execute.DocsGetWithTypes.DocType
import com.renrero.next.api.execute.DocsGetWithTypes.DocsResult
import com.renrero.next.attachments.PendingDocumentAttachment
import com.renrero.next.fragments.WebPages
import com.renrero.next.fragments.filepicker.FilePickerFragment
import com.renrero.next.gifs.GifViewer
import com.renrero.next.upload.UploadManager
import com.renrero.next.utils.BundleUtils
import java.io.File

object DocumentListHelper {

    /**
     * For typeId -1 the list is returned as is; otherwise only items of that type are kept in
     * their order, and filtered.size < count is passed as the third argument, e.g. count 10 with 3
     * matches gives a list of 3 with true.
     */
    private fun filterByType(list: VkPaginationList<Document>, typeId: Int, count: Int): VkPaginationList<Document> {
        if (typeId == -1) {
            return list
        }
        // count only sets the starting capacity; the list may hold fewer or more items.
        val filtered = ArrayList<Document>(count)
        for (document in list.items) {
            if (document.type == typeId) {
                filtered.add(document)
            }
        }
        return VkPaginationList(filtered, count, filtered.size < count)
    }

    fun extractAttachments(intent: Intent, requestCode: Int): ArrayList<PendingDocumentAttachment> {
        val attachments = ArrayList<PendingDocumentAttachment>()

        // Media picker results arrive as a bundle of URIs, and either missing level returns the
        // empty list.
        if (requestCode == 101) {
            val bundle = intent.getBundleExtra("result_attachments") ?: return attachments
            val selectedUris = bundle.getParcelableArrayList<Uri>("result_files") ?: return attachments

            for (uri in selectedUris) {
                // Only file and content URIs are turned into attachments; any other scheme is
                // skipped without notice.
                if (uri.scheme != "file" && uri.scheme != "content") {
                    continue
                }
                // The extension is the text after the last dot of the last path segment, e.g.
                // "a.tar.gz" gives "gz" and "readme" gives "readme".
                val segments = uri.lastPathSegment!!.split(".")
                val extension = if (segments.isNotEmpty()) segments[segments.size - 1] else ""
                // The size comes from File.length() on the URI path, cut to Int, and each
                // attachment gets a fresh upload id.
                attachments.add(PendingDocumentAttachment(uri.lastPathSegment, uri.toString(), File(uri.path).length().toInt(), uri.toString(), 0, UploadManager.nextUploadId(), extension))
            }
        } else if (requestCode == 103) {
            // The file picker already returns finished attachments, so they are copied over
            // unchanged.
            val files = intent.getParcelableArrayListExtra<PendingDocumentAttachment>("files")
            if (files != null) {
                attachments.addAll(files)
            }
        }

        return attachments
    }

    fun groupByDocType(result: DocsResult): List<Triple<VkPaginationList<Document>, Int, String>> {
        val sections = ArrayList<Triple<VkPaginationList<Document>, Int, String>>()

        for (docType in result.docTypes) {
            // The -1 section counts all documents via totalCount, and every other type uses its
            // own count.
            val typeCount = if (docType.typeId == -1) result.docs.totalCount else docType.count
            val filtered = filterByType(result.docs, docType.typeId, typeCount)
            sections.add(Triple(filtered, docType.typeId, docType.name))
        }

        return sections
    }

    @JvmStatic
    fun buildFragments(ownerId: Int, result: DocsResult, flag: Boolean): Pair<ArrayList<TypedDocumentsFragment>, List<String>> {
        val fragments = ArrayList<TypedDocumentsFragment>()
        val names = ArrayList<String>()

        for (docType in result.docTypes) {
            val typeCount = if (docType.typeId == -1) result.docs.totalCount else docType.count
            val filtered = filterByType(result.docs, docType.typeId, typeCount)
            val fragment = TypedDocumentsFragment.Builder()
                .setOwnerId(ownerId)
                .setTypeId(docType.typeId)
                .setPreloadedItems(filtered)
                .createFragment() as TypedDocumentsFragment
            fragments.add(fragment)
            names.add(docType.name)
        }

        return Pair(fragments, names)
    }

    fun openFilePicker(fragment: com.vk.core.fragments.BaseFragment2) {
        // 200 MB size limit
        FilePickerFragment.Builder()
            .setMaxSize(209715200L)
            .launchFragmentForResult(fragment, 103)
    }

    fun openMediaPicker(fragment: com.vk.core.fragments.BaseFragment2, requestCode: Int = 101) {
        val intent = Intent(fragment.activity, PhotoVideoAttachActivity::class.java)
            .putExtra("selection_limit", -1)
            .putExtra("prevent_styling", true)
            .putExtra("media_type", 111)
        // The result comes back through the fragment's onActivityResult with this code, which must
        // then be passed to extractAttachments.
        fragment.startActivityForResult(intent, requestCode)
    }

    /**
     * Documents with no thumbnail open as a web page when they have one, or else go to the
     * callback if it is set; those with a thumbnail open in the gif viewer or the photo viewer.
     */
    fun openDocument(document: Document, activity: Activity, callback: ((Document) -> Unit)? = null) {
        val url = document.thumbUrl
        // Documents without a preview open as a web page or go to the callback
        if (url.isNullOrEmpty()) {
            if (document.hasWebPage()) {
                WebPages.WebPageBuilder(document.url).start(activity)
            } else {
                callback?.invoke(document)
            }
        } else if (document.extension == "gif") {
            GifViewer.create(BundleUtils.getActivity(activity), document, null)
        } else {
            val cover = com.renrero.next.PhotoViewer(activity, document.url, document.thumbUrl)
            cover.show()
        }
    }

    fun downloadDocument(document: Document, context: Context) {
        // The download runs only in the granted callback; no denial handler is passed.
        PermissionHelper.requestPermissionsForContext(
            context,
            PermissionHelper.externalStoragePermissions,
            R.string.permissions_storage,
            R.string.permissions_storage,
            {
                val uri = Uri.parse(document.url)
                // An empty title falls back to the URL's last path segment; otherwise slashes
                // become underscores so the title cannot add folders, e.g. "a/b" becomes "a_b".
                val fileName = if (TextUtils.isEmpty(document.title)) uri.lastPathSegment else document.title.replace('/', '_')
                DownloadUtils.download(context, fileName, document.url)
            },
            null
        )
    }
}
