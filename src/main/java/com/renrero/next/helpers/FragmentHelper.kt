package com.renrero.next.helpers

import com.vk.core.fragments.BaseFragment2

/** What a screen's toolbar does for it. */
object FragmentHelper {
    /** The back arrow: closes the screen. */
    @JvmStatic
    fun goBack(fragment: BaseFragment2) = fragment.finish()
}
