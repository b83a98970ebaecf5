package com.vk.newsfeed.posting.viewpresenter.attachments

import android.app.Activity
import android.view.View
import com.vk.attachpicker.AttachmentSource
import com.vk.attachpicker.PickerAttachmentOpener
import com.vk.dto.common.Attachment
import com.vk.newsfeed.posting.AttachmentsContract
import com.renrero.next.R

/**
 * The attachments' place on the posting screen: it hands the activity to the attachments presenter,
 * shows the attachments in the screen's container and tells it when the screen's view comes and goes.
 */
class AttachmentsHostView(private val activity: Activity) : AttachmentsContract.AttachmentsHost {
    private var attachmentsView: AttachmentsContract.AttachmentsView? = null

    fun setAttachmentsView(view: AttachmentsContract.AttachmentsView) {
        attachmentsView = view
    }

    override fun getActivity(): Activity = activity

    override fun bindViews(root: View) {
        (attachmentsView as? AttachmentsPresenter)?.shown?.let { shown ->
            shown.attachTo(root.findViewById(R.id.posting_attachments_container))
            // A tap on an attachment opens it: the photos in a gallery of the post's photos.
            shown.setAttachmentListener(PickerAttachmentOpener(activity, object : AttachmentSource {
                override val all: List<Attachment> get() = shown.getAll()
            }))
        }
        attachmentsView?.onViewCreated()
    }

    override fun release() {
        (attachmentsView as? AttachmentsPresenter)?.shown?.detach()
        attachmentsView?.onDestroyView()
    }
}
