/*
 * Holds one list entry; adjacent entries with different groups get a divider.
 */
package com.vk.actionslist

import android.graphics.drawable.Drawable

data class Action(val id: Int = 0, val group: Int = 0, val icon: Drawable? = null, val label: CharSequence? = null)
