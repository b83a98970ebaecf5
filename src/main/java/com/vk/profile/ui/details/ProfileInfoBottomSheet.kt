/*
 * Shows a list of profile info items in a full-window dialog whose list frame slides as a bottom
 * sheet over a tappable blackout. The constructor inflates one layout and puts
 * VkBottomSheetBehavior on the frame. The sheet starts in state 5 and moves to state 4 after a 64
 * ms delay. As the frame moves, the callback fades the blackout by how much of the content the
 * sheet covers. Reaching state 5, or state 4 with no blackout left, dismisses the dialog. Each
 * size change of the content re-runs updateSheetHeight, which fits the frame height and peek
 * height to the measured rows.
 */
package com.vk.profile.ui.details

import android.app.Dialog
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Rect
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.vk.core.ui.VkBottomSheetBehavior
import com.vk.core.util.ContextUtils
import com.vk.core.util.Screen
import com.vk.extensions.setSizeChangeListener
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.adapter.ProfileInfoAdapter
import com.vk.profile.adapter.factory.BaseProfileFactory
import com.renrero.next.R
import com.renrero.next.mods.DarkMod
import com.renrero.next.ui.DividerItemDecoration
import me.brasavel.appkit.c.ViewHelper

class ProfileInfoBottomSheet(context: Context, val items: List<BaseInfoItem>) : Dialog(context, R.style.BottomSheetDialog) {

    val contentView = LayoutInflater.from(context).inflate(R.layout.fragment_bottom_sheet_recycler, null, false) as ViewGroup
    var isExpanded = true
        private set

    val behavior = VkBottomSheetBehavior<RecyclerView>()

    /**
     * Full-screen shade behind the sheet; tapping it calls collapse, and onSlide drives its alpha.
     */
    val blackout = contentView.findViewById<View>(R.id.blackout)!!
    private val recyclerView = contentView.findViewById<RecyclerView>(R.id.recycler_view)!!
    val recyclerFrame = contentView.findViewById<ViewGroup>(R.id.recycler_frame)!!
    val coordinator = contentView.findViewById<ViewGroup>(R.id.coordinator)!!
    /**
     * Its measured height is added to the content height in updateSheetHeight.
     */
    private val toolbar = contentView.findViewById<View>(R.id.list_toolbar)!!
    private val titleView = contentView.findViewById<TextView>(R.id.title)!!

    init {
        blackout.setOnClickListener {
            collapse()
        }

        // Swallow touches on the toolbar
        toolbar.setOnTouchListener { _, _ -> true }
        // The close icon is tinted light gray before use, and tapping it sends the behavior to
        // state 5, which is the same state collapse uses and which the callback turns into
        // dismiss.
        val closeView = contentView.findViewById<ImageView>(R.id.close)!!
        closeView.setImageDrawable(ContextUtils.getTintedDrawable(context, R.drawable.ic_not_close_24, R.color.light_gray))
        closeView.setOnClickListener {
            behavior.setState(5)
        }

        // The behavior only acts on the frame once it is set in the frame's CoordinatorLayout
        // params; the cast throws ClassCastException if the frame's parent gives other params.
        val params = recyclerFrame.layoutParams as CoordinatorLayout.LayoutParams
        params.setBehavior(behavior)

        recyclerView.layoutManager = LinearLayoutManager(context)
        val drawable = ContextUtils.getDrawable(context, R.drawable.bg_modern_list)!!
        // MULTIPLY tints the list background with the fixed color before DarkMod.setDarkFilter is
        // applied to the frame.
        drawable.setColorFilter(0xffebedf0.toInt(), PorterDuff.Mode.MULTIPLY)
        recyclerFrame.background = drawable
        DarkMod.setDarkFilter(recyclerFrame)
        recyclerView.adapter = ProfileInfoAdapter(items)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The sheet's scroll mode follows the list: an offset of 3 px gives mode 2, while
                // an offset of 0 or 2 px gives mode 1.
                if (recyclerView.computeVerticalScrollOffset() > 2) {
                    behavior.scrollMode = 2
                } else {
                    behavior.scrollMode = 1
                }
            }
        })

        // Starts in mode 1 to match an unscrolled list, with a 300 dp peek that updateSheetHeight
        // later replaces.
        behavior.scrollMode = 1
        behavior.setPeekHeight(Screen.dp(300))
        behavior.setHideable(true)
        behavior.setState(5)
        behavior.setCallback(object : VkBottomSheetBehavior.BottomSheetCallback {

            // Last alpha set in onSlide, read in onStateChanged to decide whether settling in
            // state 4 should dismiss.
            private var blackoutAlpha = 0f

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Alpha is the share of the content height that lies between the frame top and the
                // content bottom: with bottom 2000 and frame top 1500 it is 500 / 2000 = 0.25.
                blackoutAlpha = (contentView.bottom - recyclerFrame.top).toFloat() / contentView.bottom
                blackout.alpha = blackoutAlpha
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // State 5 always dismisses, and state 4 dismisses only when the last slide left
                // the blackout at zero or below.
                if (newState == 5) {
                    dismiss()
                } else if (newState == 4 && blackoutAlpha <= 0) {
                    dismiss()
                }
            }
        })

        // setupRecyclerView gets a lambda returning the same items list given to the adapter.
        BaseProfileFactory.setupRecyclerView(recyclerView) { items }
        // The decoration draws no divider lines but still adds item offsets, which
        // updateSheetHeight reads back through getItemOffsets.
        val dividerItemDecoration = DividerItemDecoration(recyclerView, true)
        dividerItemDecoration.setDrawDividers(false)
        dividerItemDecoration.disableFirstTop(false)
        dividerItemDecoration.setOffsets(ViewHelper.dp(2f), ViewHelper.dp(3f), 0, Screen.dp(64))
        recyclerView.addItemDecoration(dividerItemDecoration)

        // Runs after init has finished and setContentView has been called, so the move from state
        // 5 to state 4 happens on an attached sheet.
        recyclerView.postDelayed({
            if (!isExpanded) {
                contentView.visibility = View.GONE
            }
            behavior.setState(4)
        }, 64)

        // The coordinator's top margin becomes the visible frame's top minus 4 dp; for example, a
        // top of 72 px with 4 dp = 8 px gives 64. If no activity is found, r stays zero and the
        // margin becomes minus 4 dp.
        contentView.setSizeChangeListener { _, _, _ ->
            val r = Rect()
            val window = ContextUtils.toActivity(context)?.window
            window?.decorView?.getWindowVisibleDisplayFrame(r)
            val offset = r.top - Screen.dp(4)
            val layoutParams = (coordinator.layoutParams) as ViewGroup.MarginLayoutParams
            if (layoutParams.topMargin != offset) {
                layoutParams.topMargin = offset
                coordinator.requestLayout()
            }
            updateSheetHeight(this)
        }

        blackout.alpha = 0f
        setContentView(contentView)
    }

    companion object {

        /**
         * On tablets and in portrait, the frame is fitted to the summed height of the attached
         * rows. It is raised to 40 % of the content height if shorter, kept if below the peek
         * height, and otherwise set to MATCH_PARENT. Landscape phones peek at the full content
         * height and always get MATCH_PARENT.
         */
        fun updateSheetHeight(sheet: ProfileInfoBottomSheet) {
            if (Screen.isTablet(sheet.context) || !Screen.isLandscape(sheet.context)) {
                val r = Rect()
                // For a 1000 x 1800 px content view with 16 dp = 48 px, peek = 1800 - 333 + 48 =
                // 1515 px.
                val peekHeight = sheet.contentView.height - sheet.contentView.width / 3 + Screen.dp(16)
                sheet.behavior.setPeekHeight(peekHeight)
                val dividerCount = sheet.recyclerView.itemDecorationCount
                val childCount = sheet.recyclerView.childCount
                var height = 0
                // Only rows currently attached are counted, each adding its measured height plus
                // top and bottom offsets from every decoration.
                for (i in 0 until childCount) {
                    val child = sheet.recyclerView.getChildAt(i)
                    height += child.measuredHeight
                    for (d in 0 until dividerCount) {
                        val divider = sheet.recyclerView.getItemDecorationAt(d)!!
                        divider.getItemOffsets(r, sheet.recyclerView.getChildAt(i), sheet.recyclerView, RecyclerView.State())
                        height += r.top + r.bottom
                    }
                }
                // Rows totalling 500 px in an 1800 px content view fall under the 720 px minimum,
                // so the frame gets 720 px.
                height += sheet.toolbar.measuredHeight + Screen.dp(4)

                val minHeight = (sheet.contentView.measuredHeight * 0.4f).toInt()
                if (height < minHeight) {
                    sheet.setFrameHeight(minHeight)
                    return
                } else if (height < peekHeight) {
                    sheet.setFrameHeight(height)
                    return
                }
            } else {
                sheet.behavior.setPeekHeight(sheet.contentView.measuredHeight)
            }

            sheet.setFrameHeight(RecyclerView.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Repeated calls with the same height cause no extra layout pass.
     */
    private fun setFrameHeight(height: Int) {
        if (recyclerFrame.layoutParams.height != height) {
            recyclerFrame.layoutParams.height = height
            recyclerFrame.requestLayout()
        }
    }

    /**
     * Goes through the behavior instead of dismissing directly, so the callback's state 5 branch
     * performs the dismiss.
     */
    fun collapse() {
        behavior.setState(5)
    }

    /**
     * Window settings are applied before super.onCreate: the dialog's own dim is off, and the
     * window takes full size with horizontal centering.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        window?.setDimAmount(0f)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window?.setGravity(Gravity.CENTER_HORIZONTAL)
        super.onCreate(savedInstanceState)
    }

    /**
     * Both setTitle overrides write to the layout's title view instead of the window title.
     */
    override fun setTitle(titleId: Int) {
        titleView.text = context.getString(titleId)
    }

    override fun setTitle(title: CharSequence?) {
        titleView.text = title
    }
}
