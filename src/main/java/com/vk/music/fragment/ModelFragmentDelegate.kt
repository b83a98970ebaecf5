package com.vk.music.fragment

import android.view.View
import com.vk.music.model.Observable

/**
 * A MusicFragment whose view factory reads its models by index, in the shape the search screen uses.
 */
class ModelFragmentDelegate(factory: ViewFactory, vararg models: Observable) :
        MusicFragment(MusicFragment.ViewFactory { factory.createView(it as ModelFragmentDelegate) }, arrayOf(*models)) {

    abstract class ViewFactory {
        abstract fun createView(fd: ModelFragmentDelegate): View
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> model(index: Int): T = getModel(index) as T
}
