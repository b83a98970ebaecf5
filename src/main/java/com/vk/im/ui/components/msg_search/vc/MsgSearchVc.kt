package com.vk.im.ui.components.msg_search.vc

import android.content.Context
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.vk.core.util.InputUtils
import com.vk.im.engine.models.MembersInfo
import com.vk.im.engine.models.SearchMode
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.ui.R
import com.vk.im.ui.components.dialogs_list.SelectionMode
import com.vk.im.ui.components.msg_search.SearchState

/**
 * The message search's view: the query under a back arrow, a tab of the dialogs and one of the messages found,
 * and a progress while a search runs. Typing searches in the open tab; turning to a tab searches it.
 * Hidden until clearSearch opens it. What a tap on a dialog does is the component's (its selectionMode).
 */
class MsgSearchVc(
        private val callbacks: MsgSearchVcCallbacks,
        selectionMode: SelectionMode?,
        private val context: Context
) {
    private val inflater = LayoutInflater.from(context)
    private var state = empty()
    private val sections = listOf(
            section(R.string.vkim_search_tab_peers, { callbacks.canLoadMorePeers() }, SearchMode.PEERS),
            section(R.string.vkim_search_tab_msgs, { callbacks.canLoadMoreMsgs() }, SearchMode.MESSAGES))
    private val adapter = SearchSectionsAdapter(sections, Listener(), inflater)
    private lateinit var root: View
    private lateinit var query: EditText
    private lateinit var pager: ViewPager
    private lateinit var progress: View
    /** True while the view itself turns the tab, which asks for no search */
    private var selecting = false

    private fun section(title: Int, condition: () -> Boolean, mode: SearchMode) =
            SearchSection(context.getString(title), condition, mode, 0, SearchResultsAdapter(empty(), inflater), "", 0)

    /** Nothing found, nothing more to load */
    private fun empty() = SearchState().also {
        it.isPeersEnd = true
        it.isMsgsEnd = true
    }

    private fun mode() = sections[pager.currentItem].mode

    fun createView(group: ViewGroup): View {
        root = inflater.inflate(R.layout.vkim_msg_search, group, false)
        query = root.findViewById(R.id.vkim_search_query)
        pager = root.findViewById(R.id.vkim_search_pager)
        progress = root.findViewById(R.id.vkim_search_progress)
        root.findViewById<Toolbar>(R.id.vkim_search_toolbar).setNavigationOnClickListener { callbacks.onBack() }
        pager.adapter = adapter
        root.findViewById<TabLayout>(R.id.vkim_search_tabs).setupWithViewPager(pager)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                if (selecting) return
                callbacks.selectMode(mode())
                callbacks.updateQuery(query.text.toString(), mode(), true)
            }
        })
        query.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) = callbacks.updateQuery(s.toString(), mode(), false)
        })
        query.setOnEditorActionListener { _, _, _ ->
            callbacks.startSearch(query.text.toString(), mode())
            true
        }
        return root
    }

    fun setSearching(searching: Boolean = true) {
        progress.visibility = if (searching) View.VISIBLE else View.GONE
    }

    fun setState(state: SearchState) {
        this.state = state
        adapter.setSearchData(state)
        setSearching(false)
    }

    /** Turns to the tab of the mode, asking for nothing */
    fun selectMode(mode: SearchMode) {
        val index = sections.indexOfFirst { it.mode == mode }
        if (index < 0) return
        selecting = true
        pager.currentItem = index
        selecting = false
    }

    fun setQuery(query: String) {
        this.query.setText(query)
        this.query.setSelection(query.length)
    }

    /** Opens the search empty, on the dialogs' tab */
    fun clearSearch() {
        root.visibility = View.VISIBLE
        adapter.resumeAll()
        setState(empty())
        selectMode(SearchMode.PEERS)
        setQuery("")
        query.requestFocus()
    }

    /** False when it is hidden already */
    fun hide(reason: HideReason): Boolean {
        if (root.visibility != View.VISIBLE) return false
        root.visibility = View.GONE
        adapter.pauseAll()
        InputUtils.hideKeyboard(query)
        callbacks.onHide(reason)
        return true
    }

    private inner class Listener : SearchCallback {
        /** The next page starts after the results the tab holds (its rows count the loading and offline rows too) */
        override fun onLoadMore(caller: Any, mode: SearchMode, totalItemCount: Int) =
                callbacks.searchWith(caller, mode, if (mode == SearchMode.PEERS) state.dialogs.size else state.msgs.size)

        override fun onDialogClick(dialog: Dialog, profiles: MembersInfo, position: Int) =
                callbacks.onMemberSelected(dialog, profiles.toSimpleInfo(), state.dialogs.size + state.msgs.size)

        override fun onMsgClick(dialog: Dialog?, msgVkId: Int, position: Int) {
            if (dialog != null) callbacks.onDialogSelected(dialog, position, state.dialogs.size + state.msgs.size)
        }

        override fun onSearch(query: String, mode: SearchMode) = callbacks.startSearch(query, mode)
    }
}
