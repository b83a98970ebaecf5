package com.vk.im.ui.views

import android.content.Context
import android.support.annotation.LayoutRes
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

/**
 * A view that holds the layout named by [getLayoutId], inflated when it is made, so subclasses
 * find their children in their own init.
 */
abstract class BaseView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(getLayoutId(), this, true)
    }

    @LayoutRes
    abstract fun getLayoutId(): Int
}
