package com.vk.music.fragment

/**
 * A music screen whose content comes from a delegate: BaseMusicFragment under the name the search screen uses.
 */
abstract class DelegatingFragment : BaseMusicFragment() {

    abstract fun createSearchContent(): FragmentDelegate

    override fun createConfig(): MusicFragmentConfig = createSearchContent()
}
