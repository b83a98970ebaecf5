/*
 * Toolbar helpers: a tap on the toolbar scrolls a list to its first row, and a back arrow with its
 * click handler is set only when FragmentHelper.setupToolbar returns false.
 */
@file:JvmName("ToolbarExtensions")

package com.vk.extensions

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View

import com.vk.core.fragments.BaseFragment2
import com.renrero.next.R
import com.renrero.next.ViewUtils
import com.renrero.next.helpers.FragmentHelper

import java.lang.ref.WeakReference

// Tapping the toolbar scrolls the list back to the top.
fun Toolbar.bindScrollToTop(recyclerView: RecyclerView?) {
   if (recyclerView != null) {
      // The listener holds the list only weakly, so the toolbar doesn't keep it alive; once it is
      // collected, taps do nothing.
      val recyclerViewRef = WeakReference(recyclerView)
      setOnClickListener {
         val target = recyclerViewRef.get()
         if (target != null) {
            target.scrollToPosition(0)
         }
      }
   }
}

fun Toolbar.setupBackButton(fragment: BaseFragment2, onBackClick: (View) -> Unit) {
   if (!FragmentHelper.setupToolbar(fragment, this)) {
      ViewUtils.setNavigationIcon(this, R.drawable.ic_back_24)
      setNavigationOnClickListener { onBackClick(it) }
   }
}
