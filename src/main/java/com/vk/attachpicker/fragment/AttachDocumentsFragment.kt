/*
 * Builds the attach picker's documents page from a DocumentListPage for the current account's uid,
 * handing it three handlers. No document is ever shown as selected, and long presses are left
 * unconsumed by returning false. A tap ends the pick: the document goes into a one-element list
 * under "attachments" and is sent back through the host activity.
 */
package com.vk.attachpicker.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.attachpicker.AttachResulter
import com.vk.attachpicker.base.ItemLongClickHandler
import com.vk.attachpicker.base.ItemProvider
import com.vk.core.common.VkPaginationList
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.ItemClickHandler
import com.renrero.next.api.Document
import com.renrero.next.attachments.DocumentAttachment
import com.renrero.next.auth.AuthManager

/**
 * The attach picker's documents page: the account's documents; the one tapped is the picker's result, as a document
 * attachment under "attachments" in "result_attachments".
 */
class AttachDocumentsFragment : BaseFragment() {

    /**
     * The host activity must implement AttachResulter, or the cast in the tap handler throws.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            DocumentListPage(AuthManager.getCurrent().getUid(), 0, VkPaginationList(),
                    object : ItemProvider<Document?> {
                        override fun isSelected(item: Document?) = false
                    },
                    object : ItemClickHandler<Document?> {
                        override fun onItemClick(item: Document?) {
                            // The list is built fresh on each tap, so only the document tapped
                            // last is delivered.
                            val result = Bundle().apply { putParcelableArrayList("attachments", arrayListOf(DocumentAttachment(item))) }
                            (activity as AttachResulter).deliverIntent(Intent().putExtra("result_attachments", result))
                        }
                    },
                    object : ItemLongClickHandler<Document?> {
                        override fun onItemLongClick(item: Document?) = false
                    }, this).getView()
}
