/*
 * Shows a document attachment as a small tile with a thumbnail and a caption, and is created by
 * DocThumbFactory for pooling. bindAttachment stores a DocumentAttachment and then runs bindItem,
 * after which bind fills in the caption, the background and the thumbnail. A tap picks a path by
 * extension and URL: the GIF viewer, the photo viewer for documents with a thumbnail, or a
 * DownloadManager download. A long press opens GIFs in an outside app.
 */
package com.vk.newsfeed.holders.attachments

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.extensions.DimenExtensions
import com.vk.im.ui.utils.pool.ObjectFactory
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.imageloader.view.VKImageView
import com.renrero.next.PhotoViewer
import com.renrero.next.R
import com.renrero.next.attachments.DocumentAttachment
import com.renrero.next.cache.GifCache
import com.renrero.next.gifs.GifViewer
import com.renrero.next.ui.FlowLayout
import com.renrero.next.ui.holder.documents.DocumentHolder
import com.vk.core.util.getActivity
import java.io.File
import java.lang.ref.WeakReference

class DocThumbHolder(parent: ViewGroup) : AttachmentHolder(R.layout.attach_doc_thumb, parent), View.OnClickListener, View.OnLongClickListener {

    private val thumb = itemView.findViewById(R.id.att_doc_thumb) as VKImageView
    private val title = itemView.findViewById(R.id.att_doc_title) as TextView

    class DocThumbFactory(parent: ViewGroup) : ObjectFactory() {
        /**
         * Held weakly so the factory does not keep the parent view alive; create returns null once
         * the parent is gone, so callers must handle null holders.
         */
        private val parentRef = WeakReference(parent)

        override fun create(): Any? {
            val vg = parentRef.get()
            if (vg != null) {
                return DocThumbHolder(vg)
            }
            return null
        }
    }

    init {
        itemView.setOnClickListener(this)
        itemView.setOnLongClickListener(this)

        // Starts at 8dp by 8dp; maxWidth and maxHeight give FlowLayout the 135dp by 100dp limits.
        val size = DimenExtensions.dpToPx(resources,8f)
        val lp = FlowLayout.LayoutParams(size, size)
        lp.maxWidth = DimenExtensions.dpToPx(resources,135f)
        lp.maxHeight = DimenExtensions.dpToPx(resources,100f)
        itemView.layoutParams = lp
    }

    fun bindAttachment(entry: NewsEntry?, attachment: Attachment) {
        // Other attachment types are not stored, but bindItem still runs with the entry.
        if (attachment is DocumentAttachment) {
            setAttachment(attachment)
        }
        bindItem(entry)
    }

    override fun bind(item: NewsEntry?) {
        val documentAttachment = attachment as? DocumentAttachment
        if (documentAttachment == null) {
            return
        }

        // With GIF playback enabled the caption is just the upper-cased extension, such as GIF.
        // Otherwise it is the formatted size, prefixed with the extension and a separator
        // character when an extension is present.
        if ("gif" == documentAttachment.extension && GifCache.isEnabled()) {
            title.text = documentAttachment.extension?.uppercase()
        } else {
            var titleStr = DocumentHolder.formatSize(documentAttachment.size.toLong(), resources)
            if (!TextUtils.isEmpty(documentAttachment.extension)) {
                titleStr = documentAttachment.extension?.uppercase() + " " + String(Character.toChars(0x00B7)) + " " + titleStr
            }
            title.text = titleStr
        }

        // A white background marks a document without a URL, and a black one marks a document that
        // has one.
        if (TextUtils.isEmpty(documentAttachment.url)) {
            itemView.setBackgroundColor(Color.WHITE)
        } else {
            itemView.setBackgroundColor(Color.BLACK)
        }
        thumb.load(documentAttachment.thumbUrl)
    }

    override fun onClick(v: View) {
        val documentAttachment = attachment as? DocumentAttachment ?: return
        val url = documentAttachment.url
        if (url?.isNotEmpty() != true) {
            return
        }

        // Checked before the http prefix test, so any non-empty GIF URL reaches the viewer.
        if ("gif".equals(documentAttachment.extension, ignoreCase = true)) {
            GifViewer.show(parent.context.getActivity(), documentAttachment)
            return
        }

        if(!url.startsWith("http")){
            return
        }

        // Documents with a thumbnail URL open in the photo viewer instead of being downloaded.
        if (!TextUtils.isEmpty(documentAttachment.thumbUrl)) {
            PhotoViewer(parent.context.getActivity(), url, documentAttachment.title).show()
            return
        }

        // Other documents go to the public Downloads folder
        val uri = Uri.parse(url)
        val downloadRequest = DownloadManager.Request(uri)
        val file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

        val destination = File(file, uri.lastPathSegment)
        // The file name comes from the URL's last path segment. If its canonical path is not
        // strictly inside the Downloads folder, for example a segment that resolves to the folder
        // itself or to its parent, the click does nothing.
        if (!destination.canonicalPath.startsWith(file.canonicalPath + File.separator)) {
            return
        }

        downloadRequest.setDestinationUri(Uri.fromFile(destination))
        // The system shows a notification that stays after completion, and the media scanner may
        // index the saved file.
        downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

        downloadRequest.allowScanningByMediaScanner()

        val downloadManager = parent.context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadManager.enqueue(downloadRequest)
    }

    override fun onLongClick(v: View): Boolean {
        val documentAttachment = attachment as? DocumentAttachment ?: return false
        val url = documentAttachment.url

        if (url?.isNotEmpty() == true) {
            // Only GIFs with a URL are handled here, and returning true consumes the long press;
            // every other case returns false.
            if ("gif".equals(documentAttachment.extension, ignoreCase = true)) {
                val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                parent.context.startActivity(i)
                return true

            }
        }
        return false
    }
}
