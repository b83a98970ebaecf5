package com.vk.video.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.video.menu.ActionsDialogFragment
import com.renrero.next.R

/**
 * The full-screen video's top bar: close, the video's title and owner (in landscape, where the
 * bottom panel leaves no room for them), the playback settings and the more menu. A tap reports the
 * tapped view's id as an action.
 */
class VideoToolbarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var actionsCallback: ActionsDialogFragment.ActionSelectListener? = null
    private val title = TextView(context)
    private val subtitle = TextView(context)
    private val more: View

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addButton(R.id.cancel, R.drawable.ic_cancel_24)
        val texts = LinearLayout(context)
        texts.orientation = VERTICAL
        title.id = R.id.title
        subtitle.id = R.id.subtitle
        for (text in listOf(title, subtitle)) {
            text.setTextColor(Color.WHITE)
            text.setSingleLine(true)
            text.setOnClickListener { actionsCallback?.onActionSelected(it.id) }
            texts.addView(text)
        }
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addButton(R.id.video_settings, R.drawable.ic_settings_24)
        more = addButton(R.id.more, R.drawable.ic_live_more)
    }

    private fun addButton(id: Int, icon: Int): View {
        val button = ImageView(context)
        button.id = id
        button.setImageResource(icon)
        button.scaleType = ImageView.ScaleType.CENTER
        button.setOnClickListener { actionsCallback?.onActionSelected(it.id) }
        addView(button, LayoutParams(Screen.dp(48), Screen.dp(48)))
        return button
    }

    fun setVideoActionsCallback(callback: ActionsDialogFragment.ActionSelectListener?) {
        actionsCallback = callback
    }

    /** With ads the menus are left out; the title and owner show in landscape only. */
    fun bind(adsProvider: VideoView.AdsDataProvider?, controller: VideoView.VideoController, landscape: Boolean) {
        val video = controller.video
        title.text = video.title
        subtitle.text = video.ownerName
        title.visibility = if (landscape) View.VISIBLE else View.GONE
        subtitle.visibility = title.visibility
        more.visibility = if (adsProvider == null) View.VISIBLE else View.GONE
    }
}
