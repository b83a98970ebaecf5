/*
 * Hosts the music picker. One screen at a time is added as a fragment with no view, tagged with
 * its class name, and that screen drives the activity's list, toolbar, search field, progress and
 * message through the host methods. Ticks on track rows go to resultsPresenter, whose list becomes
 * the activity's result. The current screen gets the first chance at back.
 */
package com.vk.music.attach

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.vk.music.attach.picker.ControllerFragment
import com.vk.music.attach.presenter.PlaylistPresenter
import com.vk.music.attach.presenter.ResultsPresenter
import com.vk.music.attach.presenter.TrackPresenter
import com.vk.music.attach.screen.MusicAttachFragment
import com.vk.music.ui.track.CheckableTrackHolder
import com.vk.music.view.EndlessScrollListener
import com.renrero.next.R
import com.renrero.next.VKActivity
import com.renrero.next.audio.MusicTrack

/**
 * The music picker: the host of its screens (ControllerFragments without views of their own, which work through
 * its toolbar, search field and list). Its answer is the tracks ticked, as "result_attached".
 */
class AttachMusicActivity : VKActivity(), ControllerFragment.ControllerHost {

    private lateinit var list: RecyclerView
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var progress: View
    private lateinit var message: TextView
    /**
     * Set by whichever screen is showing; the single scroll listener calls through this field, so
     * screens change paging by replacing it rather than adding listeners, and null means no
     * paging.
     */
    private var loadMoreListener: EndlessScrollListener.LoadMoreListener? = null
    private val playlistPresenter = PlaylistPresenter()
    private val resultsPresenter = ResultsPresenter()
    private val trackPresenter = TrackPresenter()
    /**
     * The screen shown last by show(); popFragment and removeFragment do not change it.
     */
    private var current: ControllerFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.music_attach)
        list = findViewById<RecyclerView>(R.id.list)!!
        refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refresh_layout)!!
        progress = findViewById<View>(R.id.progress)!!
        message = findViewById<TextView>(R.id.error_text)!!
        val layoutManager = LinearLayoutManager(this)
        list.layoutManager = layoutManager
        list.addOnScrollListener(EndlessScrollListener(layoutManager, 10).apply {
            setLoadMoreListener(EndlessScrollListener.LoadMoreListener { loadMoreListener?.onLoadMore() })
        })
        // A track row's checkbox ticks the track in the result (the row's click is forwarded to it).
        list.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                // Rows whose holder is not a CheckableTrackHolder get no checkbox listener.
                val holder = list.getChildViewHolder(view) as? CheckableTrackHolder ?: return
                (view.tag as CheckBox).setOnCheckedChangeListener { _, checked -> holder.item?.let { resultsPresenter.setSelected(it, checked) } }
            }

            override fun onChildViewDetachedFromWindow(view: View) {
            }
        })
        // Only a fresh start shows the first screen; on a restored state the fragment manager
        // re-adds the saved fragments, so adding here would make a second copy.
        if (savedInstanceState == null) {
            show(MusicAttachFragment::class.java, Bundle())
        }
    }

    /** Hands the ticked tracks back and closes. */
    fun attachSelected() {
        // Sends every track ticked so far, even if it was ticked on another screen, because
        // resultsPresenter outlives the screens.
        setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("result_attached", resultsPresenter.toList()))
        finish()
    }

    override fun onBackPressed() {
        // If there is no screen, or the screen returns false, the default back closes the picker.
        // PlaylistMusicFragment returns true after going back to the first screen.
        if (current?.onBackPressed() != true) super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        trackPresenter.release()
    }

    private fun show(screen: Class<*>, args: Bundle?) {
        val fragment = Fragment.instantiate(this, screen.name, args) as ControllerFragment
        val transaction = supportFragmentManager.beginTransaction()
        // Removing the old screen and adding the new one in a single transaction keeps exactly one
        // shown screen. The tag is the class name, which findFragmentByTag uses later.
        current?.let { transaction.remove(it) }
        transaction.add(fragment, screen.name)
        // commitNow runs the transaction at once, so current and tag lookups match the new screen
        // as soon as show returns.
        transaction.commitNow()
        current = fragment
    }

    /**
     * Where the navigation came from is ignored; every route goes through show().
     */
    override fun navigate(from: ControllerFragment, screen: Class<out ControllerFragment>, args: Bundle?) = show(screen, args)

    override fun replaceFragment(class_: Class<*>, bundle: Bundle) = show(class_, bundle)

    override fun popFragment(class_: Class<*>) {
        // Runs asynchronously with commit and finds its fragment by the class-name tag; if none is
        // tagged that way, nothing happens.
        supportFragmentManager.findFragmentByTag(class_.name)?.let { supportFragmentManager.beginTransaction().remove(it).commit() }
    }

    override fun getPlaylistPresenter(): PlaylistPresenter = playlistPresenter

    override fun getResultsPresenter(): ResultsPresenter = resultsPresenter

    override fun getTrackPresenter(): TrackPresenter = trackPresenter

    @Suppress("UNCHECKED_CAST")
    override fun <T : Fragment> getRetained(klass: Class<*>, args: Bundle?): T {
        // A fragment already tagged with this class is returned as it is, so each class has at
        // most one retained fragment. The cast trusts the caller's T.
        supportFragmentManager.findFragmentByTag(klass.name)?.let { return it as T }
        val fragment = Fragment.instantiate(this, klass.name, args)
        // Retained, so it survives the activity being recreated, for example
        // CatalogSearchPresenter keeping its search.
        fragment.retainInstance = true
        // Asked for while a screen is being shown, so it is added after that transaction.
        supportFragmentManager.beginTransaction().add(fragment, klass.name).commit()
        return fragment as T
    }

    override fun removeFragment(klass: Class<*>) {
        popFragment(klass)
    }

    override fun getSelectedTracks(): Collection<MusicTrack> = resultsPresenter.selected

    override fun isTrackAttached(track: MusicTrack): Boolean = resultsPresenter.canToggle(track)

    override fun saveState(state: SparseArray<Parcelable>) {
        list.saveHierarchyState(state)
    }

    override fun restoreState(state: SparseArray<Parcelable>) {
        list.restoreHierarchyState(state)
    }

    override fun getAdapter(): RecyclerView.Adapter<*>? = list.adapter

    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        list.adapter = adapter
    }

    override fun setLoadMoreListener(listener: EndlessScrollListener.LoadMoreListener?) {
        loadMoreListener = listener
    }

    override fun setRefreshListener(listener: SwipeRefreshLayout.OnRefreshListener?) {
        refreshLayout.setOnRefreshListener(listener)
    }

    /**
     * Each of these getters looks the view up on every call; !! throws if music_attach lacks the
     * id.
     */
    override fun getBackButton(): ImageView = findViewById<ImageView>(R.id.back_btn)!!

    override fun getCloseButton(): ImageView = findViewById<ImageView>(R.id.close_btn)!!

    override fun getTitleView(): TextView = findViewById<TextView>(R.id.toolbar_title)!!

    override fun getSearchIcon(): ImageView = findViewById<ImageView>(R.id.search_btn)!!

    override fun getSearchField(): EditText = findViewById<EditText>(R.id.search_input)!!

    /**
     * Arguments of the fragment tagged with that class, or null if no such fragment exists.
     */
    override fun getFragmentArgs(class_: Class<*>): Bundle? = supportFragmentManager.findFragmentByTag(class_.name)?.arguments

    override fun setProgressVisible(visible: Boolean) {
        // The swipe spinner is always cleared, so only the separate progress view shows loading.
        refreshLayout.isRefreshing = false
        progress.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * A query of only spaces counts as no query.
     */
    override fun hasQuery(): Boolean = getSearchField().text.isNotBlank()

    override fun showError() {
        message.setText(R.string.error)
        message.visibility = View.VISIBLE
        // The error and empty states swap the list for the message; showContent swaps them back.
        // None of the three touch progress.
        list.visibility = View.GONE
    }

    override fun showEmpty() {
        message.setText(R.string.music_playlist_empty_text)
        message.visibility = View.VISIBLE
        list.visibility = View.GONE
    }

    override fun showContent() {
        message.visibility = View.GONE
        list.visibility = View.VISIBLE
    }
}
