package com.vk.music.fragment

/**
 * What a DelegatingFragment shows and keeps: a music screen's config.
 */
typealias FragmentDelegate = MusicFragmentConfig
