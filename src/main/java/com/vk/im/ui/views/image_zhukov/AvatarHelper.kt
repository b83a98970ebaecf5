package com.vk.im.ui.views.image_zhukov

import android.util.SparseArray
import java.util.ArrayList

/**
 * The views that the image grids of one list (ZhukovLayout) share and reuse for their cells; a list
 * makes one and hands it to each of its grids.
 */
class AvatarHelper {

    private val free = SparseArray<ArrayList<GridItemHolder>>()

    /** A free cell of the kind, or null when there is none. */
    fun take(type: Int): GridItemHolder? {
        val cells = free.get(type) ?: return null
        return if (cells.isEmpty()) null else cells.removeAt(cells.size - 1)
    }

    /** A cell a grid let go, for the next grid that needs its kind. */
    fun put(holder: GridItemHolder) {
        (holder.itemView.parent as? android.view.ViewGroup)?.removeView(holder.itemView)
        var cells = free.get(holder.type)
        if (cells == null) {
            cells = ArrayList()
            free.put(holder.type, cells)
        }
        cells.add(holder)
    }
}
