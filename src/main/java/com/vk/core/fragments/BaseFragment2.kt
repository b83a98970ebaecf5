package com.vk.core.fragments

import android.app.Activity
import android.content.Intent
import com.vk.core.fragments.impl.helper.BaseSupportFragment
import com.vk.core.fragments.impl.helper.FragmentHelper

/**
 * The base of the app's screens: a fragment that knows its navigation entry, answers back
 * presses and hands a result to the screen that opened it.
 */
open class BaseFragment2 : BaseSupportFragment() {

    private var fragmentEntry: FragmentEntry? = null
    private var resultCode = Activity.RESULT_CANCELED
    private var resultData: Intent? = null

    /**
     * True when the fragment handled the back press itself.
     */
    open fun onBackPressed(): Boolean = false

    /**
     * How many screens of this kind may stand open at once; no limit unless the screen sets one.
     */
    open fun getMaxPageCount(): Int = Int.MAX_VALUE

    open fun hasBackButton(): Boolean = false

    /**
     * The screen is being left for another one.
     */
    open fun onLeave() {}

    fun setFragmentEntry(entry: FragmentEntry) {
        fragmentEntry = entry
    }

    fun fragmentEntry(): FragmentEntry? = fragmentEntry

    @JvmOverloads
    fun setResult(resultCode: Int, data: Intent? = null) {
        this.resultCode = resultCode
        this.resultData = data
    }

    /** Sets the result the opening screen gets and closes this screen. */
    @JvmOverloads
    fun finishWithResult(resultCode: Int, data: Intent? = null) {
        setResult(resultCode, data)
        finish()
    }

    fun resultCode(): Int = resultCode

    fun resultData(): Intent? = resultData

    fun fragmentManagerWrapper(): FragmentManagerWrapper = FragmentHelper<BaseFragment2>(this)

    /** The screens open in this screen's activity, by their navigation id. */
    fun getFragmentRegistry(): FragmentRegistry = FragmentRegistry(activity)

    /**
     * Closes this screen: the host's navigation drops it, or a plain activity finishes.
     */
    open fun finish() {
        val activity = activity ?: return
        if (activity is FragmentHost) {
            activity.getFragmentNavigator().closeFragment(this)
        } else {
            activity.setResult(resultCode, resultData)
            activity.finish()
        }
    }

    /** True between onStop and the next onStart. */
    var isStopped = false
        private set

    override fun onStart() {
        super.onStart()
        isStopped = false
    }

    override fun onStop() {
        isStopped = true
        super.onStop()
    }

    /** The screen's tab was tapped again while it was shown. */
    open fun onReselected() {}

    /** A page of a pager that is not the one shown. */
    fun isInvisibleToUser(): Boolean = !userVisibleHint

    /** The status bar colour this screen asks for; 0 leaves the window's own. */
    open fun getStatusBarColor(): Int = 0
}
