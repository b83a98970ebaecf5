/*
 * Hosts the music search screen as a ViewAnimator that flips between three children, added in this
 * order: a history suggestions list, the section results list and an empty-results message.
 * Callers switch pages with showSuggestions, showResults and showEmpty. The view also switches
 * itself to the empty message when its sections view attaches with an empty list. The listener
 * that does this is registered with the SectionsView2 only while this view is in a window. The
 * shown page index is saved and restored together with the parent state.
 */
package com.vk.music.search

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.AppCompatTextView
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ViewAnimator
import com.vk.core.util.ContextUtils
import com.vk.core.util.Screen
import com.vk.core.widget.LifecycleHandler
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.music.dto.Section
import com.vk.music.model.SearchHistory
import com.vk.music.playlist.AddToPlaylistAction
import com.vk.music.search.suggestions.SuggestionsView
import com.vk.music.sections.SectionsView
import com.vk.music.sections.SectionsView2
import com.renrero.next.R

@SuppressLint("ViewConstructor")
class MusicSearchView(context: Context,
                      private val sections: SectionsView2,
                      history: SearchHistory,
                      suggestionsListener: (String) -> Unit
) : ViewAnimator(context) {

    private val activity: Activity
    private val suggestionsView: SuggestionsView
    private val resultsView: SectionsView
    private val emptyView: TextView
    private val sectionsListener: SectionsView2.SectionsViewListener

    init {
        // The force-unwrap throws when the context does not resolve to an Activity, which both the
        // suggestions view and the playlist action require.
        activity = ContextUtils.findActivity(this.context)!!
        id = R.id.music_search_states_container

        suggestionsView = SuggestionsView(activity, history)
        suggestionsView.suggestionsListener = suggestionsListener
        addView(suggestionsView, generateDefaultLayoutParams().apply {
            width = FrameLayout.LayoutParams.MATCH_PARENT
            height = FrameLayout.LayoutParams.MATCH_PARENT
        })

        // Results are drawn from the SectionsView2 passed in, the same object whose listener is
        // hooked in onAttachedToWindow.
        resultsView = SectionsView(context, sections, true)
        resultsView.addToPlaylistAction = AddToPlaylistAction(
                LifecycleHandler.install(activity), resultsView, 14)
        addView(resultsView, generateDefaultLayoutParams().apply {
            width = FrameLayout.LayoutParams.MATCH_PARENT
            height = FrameLayout.LayoutParams.MATCH_PARENT
        })

        emptyView = AppCompatTextView(this.context)
        emptyView.setTextColor(-9341574)
        emptyView.textSize = 14f
        emptyView.setText(R.string.discover_search_empty_list)
        emptyView.setPadding(Screen.dp(16), 0, Screen.dp(16), 0)
        // Unlike the two full-size pages, this one wraps its content, is centred horizontally and
        // sits 136 dp below the top.
        addView(emptyView, generateDefaultLayoutParams().apply {
            width = FrameLayout.LayoutParams.WRAP_CONTENT
            height = FrameLayout.LayoutParams.WRAP_CONTENT
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            topMargin = Screen.dp(136)
        })

        sectionsListener = object : SectionsView2.SectionsViewListener {
            override fun onRefresh() {}

            override fun onSectionLoaded(section: Section, response: Any?) {}

            // A null sections list leaves the page unchanged. Only a non-null empty list switches
            // to the empty message.
            override fun onAttached(view: SectionsView2) {
                val sections = view.sections
                if (sections != null) {
                    if (sections.isEmpty()) {
                        showEmpty()
                    }
                }
            }

            override fun onDetached(view: SectionsView2) {

            }

            override fun onError(view: SectionsView2, e: VKApiExecutionException) {

            }
        }
    }

    /**
     * Adapters are refreshed even when the page is already showing. The result is true only when
     * the displayed child actually changes, for example false when index 0 was already shown.
     */
    fun showSuggestions(): Boolean {
        val newState = indexOfChild(suggestionsView)
        val hasChanged = displayedChild != newState
        suggestionsView.updateAdapters()
        displayedChild = newState
        return hasChanged
    }

    fun showResults() {
        // The results view is reset on every call, even when it is already the displayed page.
        displayedChild = indexOfChild(resultsView)
        resultsView.reset()
    }

    fun showEmpty() {
        displayedChild = indexOfChild(emptyView)
    }

    fun refreshResults() {
        // Scrolls only while results are visible. On the suggestions or empty page the call does
        // nothing.
        if (displayedChild == indexOfChild(resultsView)) {
            resultsView.scrollToTop()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with the removal in onDetachedFromWindow, so the listener is registered only
        // while this view is attached.
        sections.addListener(sectionsListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        sections.removeListener(sectionsListener)
    }

    override fun onRestoreInstanceState(parcelable: Parcelable) {
        // Only a Bundle written by onSaveInstanceState is unwrapped. Any other state goes straight
        // to the parent.
        if (parcelable is Bundle) {
            displayedChild = parcelable.getInt("VISIBLE_CHILD_ITEM")
            super.onRestoreInstanceState(parcelable.getParcelable<Parcelable>("PARENT_STATE"))
        } else super.onRestoreInstanceState(parcelable)
    }

    override fun onSaveInstanceState(): Parcelable? {
        val parentState = super.onSaveInstanceState()
        val bundle = Bundle()
        bundle.putParcelable("PARENT_STATE", parentState)
        // The raw child index is stored and later written straight back into displayedChild, so
        // the child order set up in init must not change.
        bundle.putInt("VISIBLE_CHILD_ITEM", displayedChild)
        return bundle
    }
}
