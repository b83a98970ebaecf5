package com.vk.photogallery

import android.view.View

/**
 * The gallery adapter's listener until the presenter sets its own: clicks and checks do nothing.
 */
internal class DefaultSelectionListener : GalleryAdapter.SelectionListener {
    override fun onItemClick(view: View, position: Int) {}

    override fun onItemChecked(isChecked: Boolean, position: Int) {}
}
