/*
 * A ViewPager that lets a per-page predicate turn swiping on or off, and keeps a stack of page
 * indices plus an on/off flag across state saving. When saving, the stack and flag are copied into
 * a SavedState parcelable. When restoring, they are read back from it. SavedState writes the
 * superclass state, then the flag as one byte, then the list, and its parcel constructors read
 * them back in that order.
 */
package com.vk.core.view

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.view.ViewPager
import android.view.AbsSavedState
import android.view.MotionEvent
import java.util.Stack

class ViewPagerExtended(context: Context) : ViewPager(context) {
    /**
     * Called with currentItem on each touch and intercept; the default accepts every page.
     */
    var pagingEnabled: (Int) -> Boolean = ENABLED
    private val navHistory = Stack<Int>()
    var navHistoryEnabled = false

    override fun onSaveInstanceState(): Parcelable? {
        val savedState = SavedState(super.onSaveInstanceState()!!)
        savedState.navHistoryEnabled2 = navHistoryEnabled
        // Copies the stack bottom-to-top into a list, so later pushes do not change what was
        // saved.
        savedState.history = ArrayList(navHistory)
        return savedState
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Only a state produced by onSaveInstanceState is accepted; any other type throws
        // ClassCastException.
        val savedState = state as SavedState
        super.onRestoreInstanceState(savedState.superState)
        navHistoryEnabled = savedState.navHistoryEnabled2
        navHistory.clear()
        // Adds the saved elements in their saved order, so the last element saved is again on top
        // of the stack.
        navHistory.addAll(savedState.history)
    }

    // Touches are only handled while pagingEnabled accepts the current page.
    override fun onTouchEvent(e: MotionEvent): Boolean {
        // Short-circuits: when the predicate rejects the page, the ViewPager never sees the event,
        // so no drag starts.
        return pagingEnabled(currentItem) && super.onTouchEvent(e)
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // A false result here also keeps the pager from taking touches away from its children.
        return pagingEnabled(currentItem) && super.onInterceptTouchEvent(e)
    }

    companion object {
        private val ENABLED: (Int) -> Boolean = { true }
        private val DISABLED: (Int) -> Boolean = { false }
    }

    class SavedState : AbsSavedState {

        /**
         * Public accessor for the private flag below, used by onSaveInstanceState and
         * onRestoreInstanceState.
         */
        var navHistoryEnabled2: Boolean
            get() = navHistoryEnabled
            set(enabled) {
                navHistoryEnabled = enabled
            }
        var history: ArrayList<Int>

        private var navHistoryEnabled: Boolean = false

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            // Order matters: the flag byte must come right after the superclass state, because the
            // constructors read it there.
            dest.writeByte((if (navHistoryEnabled) 1 else 0).toByte())
            dest.writeList(history)
        }

        constructor(superState: Parcelable) : super(superState) {
            this.history = ArrayList()
        }

        constructor(source: Parcel) : super(source) {
            this.history = ArrayList()
            navHistoryEnabled = source.readByte().toInt() != 0
            // Replaces the empty list set above with the parcelled list.
            this.history = source.readArrayList(Int::class.java.classLoader) as ArrayList<Int>
        }

        @TargetApi(Build.VERSION_CODES.N)
        constructor(source: Parcel, loader: ClassLoader? = null) : super(source, loader) {
            this.history = ArrayList()
            navHistoryEnabled = source.readByte().toInt() != 0
            this.history = source.readArrayList(Int::class.java.classLoader) as ArrayList<Int>
        }

        companion object CREATOR : Parcelable.ClassLoaderCreator<SavedState> {
            override fun createFromParcel(source: Parcel, loader: ClassLoader): SavedState {
                // From API N onward, the supplied class loader goes to the superclass constructor.
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) SavedState(source, loader) else SavedState(source)
            }

            override fun createFromParcel(source: Parcel): SavedState {
                return SavedState(source)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return Array<SavedState?>(size) {null}
            }
        }
    }
}
