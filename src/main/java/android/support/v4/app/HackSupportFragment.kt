/*
 * Subclasses the support DialogFragment inside its own package so it can reach package-private
 * fields. It routes view creation, pause and resume through overridable hooks (createView, pause,
 * resume). Its show overloads commit while allowing state loss, so showing after the host's state
 * is saved does not throw.
 */
package android.support.v4.app

import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

open class HackSupportFragment : DialogFragment(){

    /**
     * The default hook runs the base creation, so an override replaces it unless it calls super.
     */
    internal open fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {
        super.performCreateView(inflater, container, savedInstanceState)
    }

    internal open fun pause() {
        onPause()
    }

    override fun performCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {
        createView(inflater, container, savedInstanceState)
    }

    /**
     * The order is: ON_PAUSE event, children paused, state dropped to STARTED, then the hook.
     * mCalled is cleared first so the check afterwards only passes if onPause reached the base
     * implementation.
     */
    override fun performPause() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        mChildFragmentManager?.dispatchPause()
        mState = Fragment.STARTED
        mCalled = false
        pause()
        if (!mCalled) {
            throw SuperNotCalledException("Fragment $this did not call through to super.onPause()")
        }
    }

    /**
     * This mirrors pause in reverse. Pending child transactions run before the hook, while
     * children are resumed and ON_RESUME is sent only after onResume called through to super.
     */
    override fun performResume() {
        mChildFragmentManager?.run{
            noteStateNotSaved()
            execPendingActions()
        }
        mState = Fragment.RESUMED
        mCalled = false
        resume()
        if (!mCalled) {
            throw SuperNotCalledException("Fragment $this did not call through to super.onResume()")
        } else {
            mChildFragmentManager?.run{
                dispatchResume()
                execPendingActions()
            }
            mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        }
    }

    internal open fun resume() {
        onResume()
    }

    /**
     * Returns the commit's back-stack id, and unlike the other overloads it also clears
     * mViewDestroyed.
     */
    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        mDismissed = false
        mShownByMe = true
        transaction.add(this, tag)
        mViewDestroyed = false
        mBackStackId = transaction.commitAllowingStateLoss()
        return mBackStackId
    }

    override fun show(fragmentManager: FragmentManager, tag: String?) {
        mDismissed = false
        mShownByMe = true
        val transaction = fragmentManager.beginTransaction()
        transaction.add(this, tag)
        transaction.commitAllowingStateLoss()
    }

    override fun showNow(fragmentManager: FragmentManager, tag: String?) {
        mDismissed = false
        mShownByMe = true
        val transaction = fragmentManager.beginTransaction()
        transaction.add(this, tag)
        transaction.commitNowAllowingStateLoss()
    }
}
