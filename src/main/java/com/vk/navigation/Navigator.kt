package com.vk.navigation

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment

/**
 * The router of a fragment: what it starts, it starts from that fragment
 */
class Navigator(private val fragment: Fragment) : Router, ActivityStarter {
    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        fragment.startActivityForResult(intent, requestCode)
    }

    override fun getContext(): Context = fragment.requireContext()

    override fun startForResult(intent: Intent, requestCode: Int) = startActivityForResult(intent, requestCode)
}
