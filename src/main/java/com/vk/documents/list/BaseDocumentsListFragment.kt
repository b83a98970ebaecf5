/*
 * Base screen for document lists: it builds a RecyclerPaginatedView around a DocumentsAdapter and
 * handles taps, the long-press menu and deletion, while subclasses fill the list through the
 * protected helpers. Deletion runs from a long press through a menu and a confirmation dialog to a
 * DeleteDocument request shown with a loading dialog; on success the item leaves the adapter, the
 * footer is updated and an intent is broadcast. The adapter is created in onCreate and reattached
 * to each new view, while the view reference lives only from onCreateView to onDestroyView.
 */
package com.vk.documents.list

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.support.v7.widget.RecyclerView
import com.vk.api.base.ApiErrorHandler
import com.vk.core.extensions.withLoadingDialogDefaults
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.InputUtils
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.RecyclerPaginatedView
import com.renrero.next.R
import com.renrero.next.TooltipDialog
import com.renrero.next.api.Document
import com.renrero.next.api.docs.DeleteDocument
import com.renrero.next.auth.AuthManager
import com.renrero.next.data.Groups
import com.renrero.next.fragments.documents.DocumentActionListener
import io.reactivex.functions.Consumer

abstract class BaseDocumentsListFragment : BaseFragment(), DocumentActionListener {
    private var recyclerView: RecyclerPaginatedView? = null
    private var adapter: DocumentsAdapter? = null
    /**
     * Hides the keyboard once the user starts dragging the list, and does nothing when the
     * fragment has no activity.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> {

                }
                RecyclerView.SCROLL_STATE_DRAGGING -> {
                    InputUtils.hideKeyboard(activity ?: return)
                }
            }
        }
    }

    override fun onDocumentClick(document: Document?) {
        if (document == null) return
        // The lambda handed to openDocument downloads the same document.
        DocumentListHelper.openDocument(document, activity!!, {
            DocumentListHelper.downloadDocument(document, activity!!)
        })
    }

    override fun onDocumentLongClick(document: Document?): Boolean {
        // The menu is offered only for documents owned by the current user, with owner 0, or owned
        // by a group (negative id) the user belongs to; for example, owner -5 checks membership of
        // group 5, and another positive user id returns false.
        val ownerId = document?.ownerId ?: 0
        if (!AuthManager.isCurrentUser(ownerId) && ownerId != 0
                && (ownerId >= 0 || !Groups.isGroupMember(-ownerId)) || document == null)
            return false
        TooltipDialog.TooltipBuilder(activity)
                .setItems(arrayOf(
                        getString(R.string.download),
                        getString(R.string.delete)
                ), DialogInterface.OnClickListener { _, which ->
                    when (which) {
                        0 -> DocumentListHelper.downloadDocument(document, activity!!)
                        1 -> showDeleteConfirmDialog(document)
                    }
                })
                .show()
        return true
    }

    private fun showDeleteConfirmDialog(document: Document) {
        TooltipDialog.TooltipBuilder(activity)
                .setTitle(R.string.confirm)
                .setMessage(R.string.document_delete_confirm)
                .setPositiveButton(R.string.yes, DeleteClickListener(document))
                .setNegativeButton(R.string.no, null)
                .show()
    }

    private inner class DeleteClickListener(private val document: Document) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            deleteDocument(document)
        }
    }

    private fun deleteDocument(document: Document) {
        val subscribe = DeleteDocument(document.ownerId, document.id)
                .observeDefault()
                .withLoadingDialogDefaults(activity)
                .subscribe(DeleteSuccessConsumer(document), DeleteErrorConsumer())
        // The subscription is handed to addOnDestroy, tying it to the fragment's destroy.
        addOnDestroy(subscribe)
    }

    private inner class DeleteSuccessConsumer<T>(private val document: Document) : Consumer<T> {

        override fun accept(t: T) {
            adapter?.remove(document)
            // The footer is updated only while offset is positive, so the value passed is never
            // negative.
            if (offset > 0) setFooterState(offset - 1)
            broadcastDeletion(document)
        }
    }

    /**
     * Broadcasts the deleted document's id and type under a fixed action; nothing is sent when the
     * fragment has no activity.
     */
    private fun broadcastDeletion(document: Document) {
        val intent = Intent("com.vk.documents.DELETED")
        val context = activity ?: return
        intent.putExtra("id", document.id)
        intent.putExtra("type", document.type)
        context.sendBroadcast(intent)
    }

    private inner class DeleteErrorConsumer<T> : Consumer<T> {

        override fun accept(t: T) {
            // Only API execution errors go to ApiErrorHandler; any other error is dropped
            // silently.
            if (t !is VKApiExecutionException) return
            ApiErrorHandler.handleError(t, activity)
        }
    }

    /**
     * addItems appends to the list, while setItems2 replaces its contents.
     */
    protected fun addItems(list: List<Document>?) {
        adapter?.append(list)
    }

    protected fun setItems2(list: List<Document>?) {
        adapter?.setItems(list)
    }

    protected fun setLoadingState(loading: Boolean) {
        adapter?.setLoading(loading)
    }

    protected fun setFooterState(state: Int) {
        adapter?.setFooter(state)
    }

    protected val paginatedView get() = recyclerView

    protected fun removeItemAt(position: Int) {
        adapter?.removeAt(position)
    }

    protected val offset get() = adapter?.count ?: 0

    /**
     * Scans the adapter's items in order, skipping null entries, and returns -1 when no id matches
     * or there is no adapter.
     */
    protected fun findItemIndex(id: Int): Int {
        adapter?.items?.forEachIndexed { index, document ->
            if (document != null)
                if (id == document.id) return index
        }
        return -1
    }

    /**
     * Besides emptying the adapter, resets the footer state to 0 and turns off the loading
     * indicator.
     */
    protected fun clearItems() {
        adapter?.clear()
        setFooterState(0)
        setLoadingState(false)
    }

    protected fun countItems() = adapter?.itemCount ?: 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is created here rather than with the view, so it survives view recreation
        // and is reattached in onCreateView.
        adapter = DocumentsAdapter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = RecyclerPaginatedView(activity)
        view.setLayoutType(AbstractPaginatedView.LayoutType.LINEAR).build()
        view.setAdapter(adapter)
        // Swipe refresh starts off; subclasses may turn it on in onViewCreated.
        view.setSwipeRefreshEnabled(false)
        view.recyclerView.addOnScrollListener(scrollListener)
        recyclerView = view
        return view
    }

    override fun onDestroyView() {
        // Once the view is gone, paginatedView returns null, so callers must handle null.
        recyclerView = null
        super.onDestroyView()
    }
}
