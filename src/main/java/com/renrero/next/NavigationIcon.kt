package com.renrero.next

import android.support.annotation.DrawableRes
import android.support.v7.widget.Toolbar

/** Shows the given drawable as the bar's navigation button (a back arrow, a close cross). */
fun Toolbar.setupNavigationIcon(@DrawableRes icon: Int) {
    setNavigationIcon(icon)
}
