package com.vk.mvp

/**
 * A view's presenter: it hears the host's lifecycle, each step doing nothing unless the presenter
 * takes it.
 */
interface BasePresenter {

    fun start() {}

    fun onStart() {}

    fun onResume() {}

    fun onPause() {}

    fun onStop() {}

    fun onDestroy() {}
}
