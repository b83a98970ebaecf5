/*
 * Lets the user reorder attachment views inside a ViewGroup by long-press drag and, on drop, moves
 * the matching entry in the DragDataSource list. onLongClick starts the drag, records the start
 * index and mutes the container's LayoutTransition; onDrag then moves the hidden view as the
 * pointer travels, commits the move on drop, and restores the view and the transition on exit or
 * end. Child positions map to list positions using getMediaCount, and the clamping means list
 * positions below the media count are never chosen.
 */
package com.vk.newsfeed.posting.viewpresenter.attachments

import android.animation.Animator
import android.animation.LayoutTransition
import android.content.ClipData
import android.view.DragEvent
import android.view.View
import android.view.ViewGroup
import com.vk.extensions.setVisible
import com.renrero.next.attachments.AttachmentUtils

class AttachmentDragListener(private val presenter: DragDataSource) : View.OnDragListener, View.OnLongClickListener {

    private val clipData by lazy { ClipData.newPlainText("", "") }
    /**
     * Child index of the dragged view when the drag began; set in onLongClick and used to put the
     * view back on exit or when a drag ends without a drop.
     */
    private var originalIndex: Int = 0
    /**
     * Child index the dragged view sits at now, updated each time it is moved during
     * ACTION_DRAG_LOCATION.
     */
    private var currentIndex: Int = 0
    /**
     * Set by ACTION_DROP so that ACTION_DRAG_ENDED keeps the new position instead of putting the
     * view back; cleared again at the end of each drag.
     */
    private var dropped: Boolean = false

    /**
     * Animators taken out of the container's LayoutTransition in onLongClick and put back in
     * ACTION_DRAG_ENDED.
     */
    private var appearAnimator: Animator? = null
    private var disappearAnimator: Animator? = null

    /**
     * Returns the child index under y by summing child heights from the top, or -1 when the move
     * is refused. Example: heights 100, 50 and 50 with y 120 give running totals 100 then 150, so
     * index 1; a y below all children keeps the default of 1.
     */
    private fun findDropIndex(y: Float, viewGroup: ViewGroup): Int {
        val mediaCount = presenter.getMediaCount()

        var foundIndex = 1
        var totalHeight = 0

        for (index in 0..viewGroup.childCount - 1) {
            val child = viewGroup.getChildAt(index)
            totalHeight += child.height
            if (y < totalHeight) {
                foundIndex = index
                break
            }
        }

        if (foundIndex != currentIndex) {
            val attachmentsSize = presenter.getAll().size

            // Child index to list index: index plus mediaCount minus 1, clamped to the range
            // mediaCount to size minus 1. With mediaCount 3 and 6 entries, child 2 maps to 4 and
            // child 0 maps to 2, which is raised to 3.
            val originIndex = Math.min(Math.max(originalIndex + mediaCount - 1, mediaCount), attachmentsSize - 1)
            val targetIndex = Math.min(Math.max(foundIndex + mediaCount - 1, mediaCount), attachmentsSize - 1)

            val sourceAttachment = presenter.getAll()[originIndex]
            val targetAttachment = presenter.getAll()[targetIndex]

            // The check runs only when the index changes, and a refused pair makes the caller
            // leave the view where it is.
            val allowDrag = AttachmentUtils.canReorder(sourceAttachment, targetAttachment)
            if (!allowDrag) {
                return -1
            }
        }

        return foundIndex
    }

    override fun onDrag(targetView: View, dragEvent: DragEvent): Boolean {
        // localState is the dragged view that onLongClick passes to startDrag; any other drag is
        // not handled.
        val viewGroup = targetView as? ViewGroup ?: return false
        val draggedView = dragEvent.localState as? View ?: return false

        when (dragEvent.action) {
            DragEvent.ACTION_DRAG_LOCATION -> {
                val foundIndex = findDropIndex(dragEvent.y, viewGroup)
                if (foundIndex >= 0 && foundIndex != currentIndex) {
                    // Removing and re-adding moves the invisible view to the new slot, so the
                    // other children shift around it while the drag is in progress.
                    viewGroup.removeView(draggedView)
                    viewGroup.addView(draggedView, foundIndex)

                    currentIndex = foundIndex
                }
            }
            DragEvent.ACTION_DROP -> {
                val mediaCount = presenter.getMediaCount()
                val attachmentsSize = presenter.getAll().size

                val foundIndex = findDropIndex(dragEvent.y, viewGroup)
                // Compared with originalIndex, not currentIndex, because the view has already been
                // moved during the drag; only the data list still needs updating.
                if (foundIndex >= 0 && foundIndex != originalIndex) {
                    val originIndex = Math.min(Math.max(originalIndex + mediaCount - 1, mediaCount), attachmentsSize - 1)
                    val targetIndex = Math.min(Math.max(foundIndex + mediaCount - 1, mediaCount), attachmentsSize - 1)
                    presenter.moveAttachment(originIndex, targetIndex)
                }

                dropped = true
                draggedView.setVisible(true)
            }

            DragEvent.ACTION_DRAG_ENDED -> {
                draggedView.setVisible(true)
                // Without a drop, the view goes back to where the drag started.
                if (!dropped) {
                    viewGroup.removeView(draggedView)
                    viewGroup.addView(draggedView, originalIndex)
                }

                dropped = false

                // Puts back the animators saved in onLongClick; the start delays are set to fixed
                // values, not to values read before the drag.
                val layoutTransition = viewGroup.layoutTransition
                layoutTransition?.setAnimator(LayoutTransition.APPEARING, appearAnimator)
                layoutTransition?.setAnimator(LayoutTransition.DISAPPEARING, disappearAnimator)
                layoutTransition?.setStartDelay(LayoutTransition.APPEARING, 500L)
                layoutTransition?.setStartDelay(LayoutTransition.DISAPPEARING, 0)
                layoutTransition?.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0)
                layoutTransition?.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 150L)
            }

            DragEvent.ACTION_DRAG_EXITED -> {
                // Leaving the container undoes the live move; a later re-entry starts again from
                // originalIndex.
                viewGroup.removeView(draggedView)
                viewGroup.addView(draggedView, originalIndex)
                currentIndex = originalIndex
            }
        }

        return true
    }

    override fun onLongClick(view: View?): Boolean {
        val draggedView = view ?: return false

        // The view must have a ViewGroup parent, or the cast throws. Appear and disappear
        // animations and all start delays are turned off so the remove and add pairs in onDrag
        // take effect at once.
        val attachmentsLayoutTransition = (draggedView.parent as ViewGroup).layoutTransition
        if (attachmentsLayoutTransition != null) {
            appearAnimator = attachmentsLayoutTransition.getAnimator(LayoutTransition.APPEARING)
            disappearAnimator = attachmentsLayoutTransition.getAnimator(LayoutTransition.DISAPPEARING)
            attachmentsLayoutTransition.setAnimator(LayoutTransition.APPEARING, null)
            attachmentsLayoutTransition.setAnimator(LayoutTransition.DISAPPEARING, null)
            attachmentsLayoutTransition.setStartDelay(LayoutTransition.APPEARING, 0L)
            attachmentsLayoutTransition.setStartDelay(LayoutTransition.DISAPPEARING, 0L)
            attachmentsLayoutTransition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0L)
            attachmentsLayoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0L)
        }

        val shadowBuilder = View.DragShadowBuilder(draggedView)
        // The view itself is passed as the local state that onDrag reads back; it is then hidden
        // so only the shadow shows.
        draggedView.startDrag(clipData, shadowBuilder, draggedView, 0)
        draggedView.visibility = View.INVISIBLE

        // Both indices start at the view's current position in its parent.
        originalIndex = (draggedView.parent as ViewGroup).indexOfChild(draggedView)
        currentIndex = originalIndex
        return true
    }
}
