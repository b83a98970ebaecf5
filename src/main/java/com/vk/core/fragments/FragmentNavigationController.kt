/*
 * Keeps a stack group of FragmentEntry objects and turns push, pop and close operations into
 * fragment transactions on the wrapper. One entry at a time is marked pending, and that is the
 * fragment on display. Each public operation wraps its fragment work between beginTransaction and
 * commit. Inside, showEntry hides the old pending fragment and attaches or adds the new one, while
 * hideEntry detaches a fragment. Results work through launchInfos, which records who opened whom;
 * popBackStack hands the closed fragment's resultCode and resultData to the opener's
 * onActivityResult. All of this state lives in one serializable object that is saved into a Bundle
 * and restored from it.
 */
package com.vk.core.fragments

import android.os.Bundle
import com.vk.core.fragments.stack.FStackGroup
import com.vk.core.serialize.Serializer
import com.renrero.next.R
import java.util.LinkedList

class FragmentNavigationController(
    private val navigator: FragmentManagerWrapper,
    stack: List<FragmentEntry>?,
    private val listener: FragmentNavigationListener?,
    containerId: Int
) : NavigationController {

    // The passed container id is not used; fragments always go into R.id.fragment_wrapper
    private val containerId: Int = R.id.fragment_wrapper

    /**
     * Built from the constructor's stack, with no pending entry at the start.
     */
    private var navigationState = FragmentNavigationControllerState(stack)

    override val stackSize: Int get() = navigationState.stack.totalSize()

    /**
     * Must be called inside an open transaction. The old pending fragment is hidden, not detached.
     * The new fragment is reattached if the manager already has it under the entry id. Otherwise
     * it is created and added with that id as its tag.
     */
    private fun showEntry(entry: FragmentEntry): BaseFragment2 {
        //hide pending
        val prevPendingEntry = this.navigationState.pendingEntry
        var hidden: BaseFragment2? = null
        prevPendingEntry?.let {
            hidden = navigator.findFragmentById(prevPendingEntry.id)
            hidden?.let { hide ->
                navigator.hide(hide)
            }
            if (prevPendingEntry == this.navigationState.pendingEntry) {
                this.navigationState.pendingEntry = null
            }
        }

        val pendingFragment = navigator.findFragmentById(entry.id)?.also { navigator.attach(it) }
            ?: entry.createFragment().also {
                navigator.addWithTag(containerId, it, entry.id)
            }

        navigationState.pendingEntry = entry
        // hidden is null when nothing was pending or the old pending fragment was not found.
        listener?.onFragmentSwitched(hidden, pendingFragment)
        return pendingFragment
    }

    /**
     * Detaches the entry's fragment, unlike the hide in showEntry. Pending is cleared only when it
     * is this entry. Returns the fragment, or null when the entry is null or its fragment is not
     * found.
     */
    private fun hideEntry(entry: FragmentEntry?): BaseFragment2? {
        var fragment: BaseFragment2? = null
        entry?.let {
            fragment = navigator.findFragmentById(entry.id)
            fragment?.let { hide ->
                navigator.detach(hide)
            }

            if (entry == this.navigationState.pendingEntry) {
                this.navigationState.pendingEntry = null
            }
        }
        return fragment
    }

    fun openFragment(entry: FragmentEntry): BaseFragment2 {
        // The entry is pushed before the transaction opens. This is the only path that sets custom
        // animations.
        navigationState.stack.push(entry)
        navigator.beginTransaction()
        navigator.setCustomAnimations(
            R.anim.fr_enter,
            R.anim.fr_exit
        )

        val pendingFragment = showEntry(entry)
        navigator.commit()
        return pendingFragment
    }

    fun openForResult(fragment: BaseFragment2, entry: FragmentEntry, requestCode: Int): BaseFragment2 {
        navigationState.stack.push(entry)
        navigator.beginTransaction()
        val pendingFragment = showEntry(entry)
        navigator.commit()
        // The result link is recorded only when the opener already has an id in its arguments; an
        // opener without one never gets a result. The flag is written into the new fragment's
        // arguments after commit.
        FragmentEntry.getImplId(fragment)?.let {
            navigationState.launchInfos.add(LaunchForResultInfo(it, entry.id, requestCode))
            pendingFragment.arguments!!.putBoolean(KEY_ID_KEY_FOR_RESULT, true)
        }

        return pendingFragment
    }

    fun popBackStack(): Boolean {
        // Pops only when the whole group holds more than one entry. Example: with two entries in
        // firstStack, the top one is detached, the one below is shown, and the method returns
        // true. With one entry it returns false, and closeFragment then finishes the activity.
        if (navigationState.stack.totalSize() > 1) {
            navigator.beginTransaction()
            val currentEntry = navigationState.stack.firstStack.pop()
            val currentFragment = hideEntry(currentEntry)
            navigationState.stack.moveEmptyToEnd()
            // The !! assumes firstStack holds an entry once moveEmptyToEnd has run.
            val pendingFragment = showEntry(navigationState.stack.firstStack.peek()!!)

            listener?.onTopFragmentClassChanged(navigationState.stack.firstStack.head?.fragmentClass)
            navigator.commit()
            // The result is delivered after commit. It goes to the first record whose idTo matches
            // the popped entry's id.
            val launchInfo = navigationState.launchInfos.firstOrNull { info -> info.idTo == currentEntry?.id }

            launchInfo?.let { info ->
                currentFragment?.let { fragment ->
                    var fragmentFrom = navigator.findFragmentById(info.idFrom)
                    // When this wrapper does not have the opener, the same id is looked up in the
                    // newly shown fragment's own fragmentManagerWrapper.
                    if (fragmentFrom == null) {
                        fragmentFrom = pendingFragment.fragmentManagerWrapper().findFragmentById(
                            info.idFrom
                        )
                    }
                    fragmentFrom?.onActivityResult(info.reqCode, fragment.resultCode(), fragment.resultData())

                    // The record is removed only when the closed fragment was found; otherwise it
                    // stays in launchInfos.
                    navigationState.launchInfos.remove(info)
                }
            }
            return true
        }

        return false
    }

    /**
     * Searches a copy of every entry in the group in order. It returns the first entry of the
     * given class whose fragment the manager still holds and skips entries whose fragment is
     * missing.
     */
    fun findFragmentByClass(clazz: Class<out BaseFragment2>): BaseFragment2? {
        val allEntries = LinkedList<FragmentEntry>()
        navigationState.stack.copyEntries(allEntries)
        for (entry in allEntries) {
            if (entry.fragmentClass == clazz) {
                val fragment = entry.findFragment(navigator)
                if (fragment != null) {
                    return fragment
                }
            }
        }
        return null
    }

    fun saveState(outState: Bundle) {
        // Stores launchInfos, the stack and pendingEntry together under KEY_STATE.
        outState.putParcelable(KEY_STATE, navigationState)
    }

    fun restoreState(outState: Bundle) {
        val state = outState.getParcelable<FragmentNavigationControllerState>(KEY_STATE)
        // A bundle without the key leaves the current state unchanged.
        if (state != null) {
            navigationState = state
        }
    }

    /**
     * Closing the pending fragment is a normal pop, which delivers its result; the last one closes
     * the activity with its result. Any other fragment is dropped without a result, in its own
     * transaction.
     */
    override fun closeFragment(fragment: BaseFragment2) {
        // Compares entries by id through FragmentEntry.equals.
        if (navigationState.pendingEntry == fragment.fragmentEntry()) {
            if (!popBackStack()) fragment.activity?.run { setResult(fragment.resultCode(), fragment.resultData()); finish() }
            return
        }

        val entryToClose = fragment.fragmentEntry()

        entryToClose?.let {
            // Any result record that points to this entry is dropped, so its opener never receives
            // onActivityResult.
            val launchInfo = navigationState.launchInfos.firstOrNull { info -> info.idTo == entryToClose.id }
            launchInfo?.let {
                navigationState.launchInfos.remove(launchInfo)
            }
            navigator.beginTransaction()
            hideEntry(entryToClose)
            navigator.commit()
            // The stack changes after the commit, and pendingEntry is left alone because this
            // entry was not pending.
            navigationState.stack.removeEntry(entryToClose)
            navigationState.stack.moveEmptyToEnd()
        }
    }

    fun getCurrentFragment(): BaseFragment2? {
        // Returns null when nothing is pending or the manager no longer has that fragment.
        return navigationState.pendingEntry?.let { navigator.findFragmentById(navigationState.pendingEntry!!.id) }
    }

    fun showStackOrClearIfShowed(entry: FragmentEntry): BaseFragment2 {
        navigator.beginTransaction()

        // If firstStack's head has the entry's class, entries are detached and popped from the top
        // until one of that class is on top. Otherwise bringToFront matches entries by class. In
        // both branches the passed entry is pushed only when firstStack is empty, so the fragment
        // shown is the resulting top, which may be an existing entry and not the one passed in.
        val pendingEntry = if (navigationState.stack.firstStack.head?.fragmentClass == entry.fragmentClass &&
            !navigationState.stack.firstStack.isEmpty()
        ) {
            val stack = navigationState.stack.firstStack
            while (!stack.isEmpty() && stack.peek()?.fragmentClass != entry.fragmentClass) {
                hideEntry(stack.peek())
                stack.pop()
            }
            if (stack.isEmpty()) {
                stack.push(entry)
            }
            stack.peek()!!
        } else {
            navigationState.stack.bringToFront(entry) { other, stackEntry ->
                other?.fragmentClass == stackEntry?.fragmentClass
            }
            val stack = navigationState.stack.firstStack
            if (stack.isEmpty()) {
                stack.push(entry)
            }
            stack.peek()!!
        }

        val pendingFragment = showEntry(pendingEntry)
        navigator.commit()
        listener?.onTopFragmentClassChanged(navigationState.stack.firstStack.head?.fragmentClass)
        return pendingFragment
    }

    /**
     * Links an opener's id (idFrom) to the opened entry's id (idTo) together with the request
     * code. Equality uses all three fields. The write order idFrom, idTo, reqCode matches the read
     * order in CREATOR.
     */
    class LaunchForResultInfo(
        val idFrom: String,
        val idTo: String,
        val reqCode: Int
    ) : Serializer.StreamParcelableAdapter() {

        override fun serializeTo(out: Serializer) {
            out.writeString(idFrom)
            out.writeString(idTo)
            out.writeInt(reqCode)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is LaunchForResultInfo) return false

            if (idFrom != other.idFrom ||
                idTo != other.idTo ||
                reqCode != other.reqCode
            ) return false

            return true
        }

        override fun hashCode(): Int {
            var result = idFrom.hashCode()
            result = 31 * result + idTo.hashCode()
            result = 31 * result + reqCode
            return result
        }

        override fun toString(): String {
            return "LaunchForResultInfo(idFrom=$idFrom, idTo=$idTo, reqCode=$reqCode)"
        }

        companion object {
            @JvmField
            val CREATOR = object : Serializer.Creator<LaunchForResultInfo> {
                override fun newArray(size: Int) = arrayOfNulls<LaunchForResultInfo>(size)

                override fun createFromSerializer(s: Serializer): LaunchForResultInfo {
                    return LaunchForResultInfo(s.readString()!!, s.readString()!!, s.readInt())
                }
            }
        }
    }

    /**
     * Holds the controller's mutable state. The write order in serializeTo must match the read
     * order in the Serializer constructor.
     */
    class FragmentNavigationControllerState : Serializer.StreamParcelableAdapter {

        val launchInfos: LinkedList<LaunchForResultInfo>
        val stack: FStackGroup
        var pendingEntry: FragmentEntry? = null

        constructor(stack: List<FragmentEntry>?) {
            launchInfos = LinkedList()
            this.stack = FStackGroup(stack)
            pendingEntry = null
        }

        constructor(s: Serializer) {
            // The launchInfos list is read with FragmentEntry's class loader. The stack must be
            // present, while pendingEntry may be null.
            val tempList = s.readArrayList<LaunchForResultInfo>(FragmentEntry::class.java.classLoader)
            launchInfos = LinkedList(tempList)
            this.stack = s.readStreamParcelable<FStackGroup>(FStackGroup::class.java.classLoader)!!
            pendingEntry = s.readStreamParcelable<FragmentEntry>(FragmentEntry::class.java.classLoader)
        }

        override fun serializeTo(out: Serializer) {
            out.writeStreamParcelableList(launchInfos)
            out.writeStreamParcelable(stack)
            out.writeStreamParcelable(pendingEntry)
        }

        companion object {
            @JvmField
            val CREATOR: Serializer.Creator<FragmentNavigationControllerState> =
                object : Serializer.Creator<FragmentNavigationControllerState> {
                    override fun newArray(size: Int) = arrayOfNulls<FragmentNavigationControllerState>(size)

                    override fun createFromSerializer(s: Serializer): FragmentNavigationControllerState {
                        return FragmentNavigationControllerState(s)
                    }
                }
        }
    }

    companion object {
        private const val KEY_STATE = "_fragment_navigation_controller_key_state"
        /**
         * openForResult writes this flag into the opened fragment's arguments.
         */
        private const val KEY_ID_KEY_FOR_RESULT = "_fragment_impl_key_started_for_result"
    }
}
