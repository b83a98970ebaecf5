/*
 * Builds and owns the new-chat list view. createView inflates the layout, puts a NewChatAdapter
 * over the shared state into a vertical list, and adds a section header above the first
 * participant row. refresh redraws the whole list after the state changes, and only one progress
 * dialog is tracked at a time.
 */
package com.vk.im.ui.components.new_chat

import android.app.ProgressDialog
import android.content.Context
import android.support.annotation.StringRes
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.popup.DialogFactory
import com.vk.im.ui.views.SectionHeaderDecoration

internal class NewChatVC(private val context: Context, private val state: NewChatState) {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: NewChatAdapter
    var userSelectListener: UserSelectListener? = null
    private var progressDialog: ProgressDialog? = null

    fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val root = inflater.inflate(R.layout.vkim_new_chat_fragment, container, false)
        // userSelectListener must be set before this call, because the adapter keeps whatever
        // value it has now.
        adapter = NewChatAdapter(state, userSelectListener, context)
        recyclerView = root.findViewById(R.id.vkim_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        val index = 1 // Because one title is added
        // Key 1 is the adapter position of the first participant, right after the title row at
        // position 0.
        val sectionTitles = mapOf(index to context.getString(R.string.vkim_new_chat_participants))
        recyclerView.addItemDecoration(SectionHeaderDecoration(context, sectionTitles))
        return root
    }

    fun refresh() {
        // Redraws every row, because the adapter has no finer change events for the shared state.
        adapter.notifyDataSetChanged()
    }

    fun showProgress(@StringRes textId: Int, cancelable: () -> Unit) {
        // Any dialog already open is dismissed first, so an earlier one is not left on screen
        // untracked.
        hideProgress()
        progressDialog = DialogFactory.createProgressDialog(context, textId, onCancel = cancelable)
    }

    fun hideProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

}
