/*
 * Music search screen built from a delegate. createSearchContent reads the query and force flag
 * from the fragment arguments and hands them to a MusicSearchPresenter. Its factory builds a
 * MusicSearchPageView from the delegate's first model. The view returned by the superclass is
 * wrapped by a SmallPlayerController, which is detached again before the view is destroyed.
 */
package com.vk.music.search

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.music.fragment.DelegatingFragment
import com.vk.music.fragment.FragmentDelegate
import com.vk.music.fragment.ModelFragmentDelegate
import com.vk.music.utils.SmallPlayerController
import com.vk.navigation.NavigationBuilder
import com.vk.navigation.marker.FragmentMarker

private const val ARG_QUERY_STRING_VALUE = "SearchFragment.arg.query"
private const val ARG_FORCE_OPEN_RESULTS = "SearchFragment.arg.force"

/**
 * Search over music catalog
 */
class MusicSearchFragment : DelegatingFragment(), FragmentMarker {

    class SearchFragmentBuilder : NavigationBuilder(MusicSearchFragment::class.java) {
        fun withQuery(query: String): SearchFragmentBuilder {
            args.putString(ARG_QUERY_STRING_VALUE, query)
            // An explicit query always forces results to open, unlike withQueryIfNotEmpty, which
            // leaves the flag unset so it reads as false.
            args.putBoolean(ARG_FORCE_OPEN_RESULTS, true)
            return this
        }

        fun withQueryIfNotEmpty(query: String): SearchFragmentBuilder {
            if (!TextUtils.isEmpty(query)) {
                args.putString(ARG_QUERY_STRING_VALUE, query)
            }
            return this
        }
    }

    private val playerViewBinder = SmallPlayerController()

    override fun createSearchContent(): FragmentDelegate {
        val provider = object : ModelFragmentDelegate.ViewFactory() {
            override fun createView(fd: ModelFragmentDelegate): View {
                return MusicSearchPageView(this@MusicSearchFragment, fd.model(0))
            }
        }

        // Missing arguments or a missing key give an empty query, and the page then starts on
        // suggestions.
        val query = arguments?.getString(ARG_QUERY_STRING_VALUE, "") ?: ""
        val force = arguments?.getBoolean(ARG_FORCE_OPEN_RESULTS) ?: false

        return ModelFragmentDelegate(provider, MusicSearchPresenter(query, force))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        return playerViewBinder.attachPlayer(view)
    }

    override fun onDestroyView() {
        // Undoes the attachPlayer call from onCreateView, so each created view is detached once.
        playerViewBinder.detach()
        super.onDestroyView()
    }
}
