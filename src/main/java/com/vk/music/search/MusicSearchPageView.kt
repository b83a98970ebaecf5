/*
 * Search page that puts a ModernSearchView in the app bar above a MusicSearchView showing either
 * suggestions or results. Construction wires the back and voice actions, registers a lifecycle
 * listener for voice results and seeds the query from the presenter. While the page is attached,
 * query text changes are debounced by 400 ms and passed to presenter.search. Empty text switches
 * the results view to suggestions, and any other text switches it to results. Detaching disposes
 * that stream and detaches the listener from the presenter.
 */
package com.vk.music.search

import android.annotation.SuppressLint
import android.app.Activity
import android.support.design.widget.AppBarLayout
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import com.vk.core.fragments.BaseFragment2
import com.vk.core.util.ContextUtils
import com.vk.core.util.RxErrors
import com.vk.core.util.Screen
import com.vk.core.keyboard.KeyboardController
import com.vk.core.view.ModernSearchView
import com.vk.core.widget.LifecycleHandler
import com.vk.extensions.findViewNoClick
import com.renrero.next.R
import com.renrero.next.utils.VoiceSearchUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

@SuppressLint("ViewConstructor")
class MusicSearchPageView(
        private val fragment: BaseFragment2,
        private val presenter: MusicSearchPresenter
) : LinearLayout(fragment.context) {
    /**
     * Non-null assertion: the page cannot be built outside an activity, since the lifecycle
     * handler is installed on it.
     */
    private val activity: Activity = ContextUtils.findActivity(context)!!
    val searchView = ModernSearchView(context)
    private val resultsView: MusicSearchView
    private val listener: MusicSearchContract.Listener
    private var queryDisposable: Disposable? = null

    /**
     * Resets the query and keyboard, then returns whatever showSuggestions reports. The back
     * action uses that result to choose between refocusing the field and finishing the fragment.
     */
    private fun clearSearch(): Boolean {
        searchView.clearQuery()
        searchView.hideKeyboard()
        return resultsView.showSuggestions()
    }

    init {
        orientation = LinearLayout.VERTICAL
        id = R.id.music_search_page_container

        LayoutInflater.from(fragment.context).inflate(R.layout.music_search, this)

        val context = fragment.context!!
        val sectionsPresenter = presenter.sectionsPresenter
        val history = presenter.historyStore
        // Lets the results view write a chosen text back into the search field, which then flows
        // through the query stream.
        val scrollCallback = { viewpoint: String -> searchView.setQuery(viewpoint) }
        resultsView = MusicSearchView(context, sectionsPresenter, history, scrollCallback)

        val lifecycleListener = SearchLifecycleListener(this)
        val lifecycleHandler = LifecycleHandler.install(activity)
        lifecycleHandler.addListener(lifecycleListener)

        // The listener's key ties the recognition request to the SearchLifecycleListener that
        // later receives the result.
        val voiceButtonAction = { VoiceSearchUtils.startRecognition(lifecycleHandler, lifecycleListener.key) }
        searchView.id = R.id.music_search_view
        searchView.setRightIconVoice(false)

        searchView.setActions({
            if (clearSearch()) {
                searchView.requestQueryFocus()
            } else {
                fragment.finish()
            }
        }, if (VoiceSearchUtils.isAvailable()) { voiceButtonAction } else { null })
        searchView.setHint(R.string.music_hint_search)

        val appbar = findViewNoClick<AppBarLayout>(R.id.appbar)
        appbar.addView(searchView, AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(56)))
        addView(resultsView)

        // A preset query goes into the field; otherwise the page starts on suggestions.
        if (presenter.query.isNotEmpty()) {
            searchView.setQuery(presenter.query)
        } else {
            clearSearch()
        }

        listener = object: MusicSearchContract.Listener {
            override fun showKeyboard() {
                if (KeyboardController.isKeyboardVisible()) {
                    searchView.showKeyboard()
                }
            }

            /**
             * Seed search query
             * @param query seed value for text
             */
            override fun setQuery(query: String) {
                searchView.setQuery(query)
            }
        }

    }

    @SuppressLint("CheckResult")
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val queryEvents = searchView.queryChangeEvents()
        // Without the force flag, the current text emitted on subscribe is skipped, so reattaching
        // does not rerun the search. With the flag, the initial text triggers a search at once.
        val queryChanges = if (!presenter.forceOpenResults) {
            queryEvents.skipInitialValue()
        } else {
            queryEvents
        }

        // Dropping any earlier subscription keeps a single active stream if the view is attached
        // again.
        queryDisposable?.dispose()
        queryDisposable = queryChanges
                .map { event -> event.text().toString() }
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { value ->
                    presenter.search(value)
                    if (value.isEmpty()) {
                        clearSearch()
                    } else {
                        resultsView.showResults()
                    }
                }, RxErrors.errorLogger("MusicSearchFeature"))

        presenter.attach(listener)

        if (presenter.forceOpenResults) {
            resultsView.showResults()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        queryDisposable?.dispose()
        queryDisposable = null
        presenter.detach(listener)
    }

    companion object
}
