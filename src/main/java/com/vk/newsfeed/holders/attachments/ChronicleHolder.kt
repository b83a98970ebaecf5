/*
 * Shows a ChronicleAttachment as a tappable card with its title, a photo at aspect ratio 0.75 and
 * a label. A tap on the card either sends an intent to the attachment's own package or opens that
 * package's store listing.
 */
package com.vk.newsfeed.holders.attachments

import com.vk.dto.newsfeed.entries.NewsEntry
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.apps.AppUtils
import com.vk.imageloader.view.VKImageView
import com.renrero.next.R
import com.renrero.next.attachments.ChronicleAttachment

class ChronicleHolder(parent: ViewGroup) : AttachmentHolder(R.layout.attach_chronicle, parent), View.OnClickListener {
    private val appName = itemView.findViewById(R.id.app_name) as TextView
    private val photo = itemView.findViewById(R.id.photo) as VKImageView
    private val photoLabel = itemView.findViewById(R.id.photo_label) as TextView

    init {
        photo.setAspectRatio(0.75f)
        itemView.setOnClickListener(this)
    }

    override fun bind(item: NewsEntry?) {
        val chronicleAttachment = attachment as? ChronicleAttachment

        if (chronicleAttachment != null) {
            appName.text = chronicleAttachment.title
            photoLabel.text = chronicleAttachment.label
            photo.load(chronicleAttachment.srcBig)
            // The label is shown only when srcBig is empty, so it stands in for a missing image;
            // when there is an image it is INVISIBLE but still keeps its space.
            photoLabel.visibility = if (chronicleAttachment.srcBig.isNotEmpty()) View.INVISIBLE else View.VISIBLE
        }
    }

    override fun onClick(v: View) {
        val chronicleAttachment = attachment as? ChronicleAttachment

        if (chronicleAttachment != null) {
            // Open the secret message in the installed app, otherwise show the app's store page
            if (AppUtils.isAppInstalled(chronicleAttachment.packageName)) {
                // setPackage limits this intent to the attachment's own app, and the two extras
                // carry the message id and the owner id.
                val intent = Intent("com.vk.action.OPEN_SECRET_MESSAGE")
                intent.setPackage(chronicleAttachment.packageName)
                intent.putExtra("SECRET_MESSAGE_ID", chronicleAttachment.secretMessageId)
                intent.putExtra("SECRET_MESSAGE_OWNER_ID", chronicleAttachment.secretMessageOwnerId)
                parent.context.startActivity(intent)
            } else {
                try {
                    // The market: scheme is tried first; if no activity handles it, the catch
                    // opens the same package id through the web store address.
                    parent.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + chronicleAttachment.packageName)))
                } catch (ignored: ActivityNotFoundException) {
                    parent.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + chronicleAttachment.packageName)))
                }
            }
        }
    }
}
