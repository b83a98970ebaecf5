package com.vk.im.ui.views.avatars

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import com.vk.core.util.AppContextHolder
import com.vk.imageloader.ImageLoader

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
        // Unattached, the view neither loads its photo nor draws: the photo is fetched here, on the calling thread,
        // and the view made to draw it (or its placeholder circle, when there is no photo to be had), without its
        // controller, which would attach on drawing and may do so on the main thread only
        view.controller = null
        view.url?.let { url -> runCatching { ImageLoader.loadBitmap(Uri.parse(url)).blockingFirst() }.getOrNull() }
                ?.let { view.hierarchy.setImage(BitmapDrawable(view.resources, it), 1f, true) }
        view.topLevelDrawable?.setVisible(true, false)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
