/*
 * A ViewPager whose swiping can be switched per page. pagingEnabled receives the current item
 * index; when it returns false, the pager neither intercepts nor handles touches and leaves them
 * to the page.
 */
package com.vk.photoviewer

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class PhotoViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    var pagingEnabled: (Int) -> Boolean = { true }

    override fun onInterceptTouchEvent(ev: MotionEvent) =
            pagingEnabled(currentItem) && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent) = pagingEnabled(currentItem) && super.onTouchEvent(ev)
}
