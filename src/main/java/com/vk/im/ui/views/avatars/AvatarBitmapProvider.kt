package com.vk.im.ui.views.avatars

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.vk.core.util.AppContextHolder

/**
 * Draws an avatar, as an [AvatarView] bound by the caller shows it, into a square bitmap.
 */
object AvatarBitmapProvider {

    @JvmStatic
    fun createBitmap(size: Int, bind: (AvatarView) -> Unit): Bitmap {
        val view = AvatarView(AppContextHolder.context)
        val spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
        view.measure(spec, spec)
        view.layout(0, 0, size, size)
        bind(view)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
