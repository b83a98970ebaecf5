package com.vk.music.podcasts.list

import com.vk.mvp.MvpContract

/**
 * A podcast list's presenter: besides the view's lifecycle, whether the list may be pulled to
 * refresh, what a retry does (after an error, and when the view is created), and the stop of its
 * screen.
 */
interface BasePresenter : MvpContract.BasePresenter {

    val isRefreshEnabled: Boolean

    fun retry()

    fun onStop()

    /** The view, once there, shows what is loaded, or what loads. */
    override fun onViewCreated() = retry()
}
