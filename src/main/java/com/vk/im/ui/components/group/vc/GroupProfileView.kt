/*
 * Shows a group profile layout with message and share buttons, and forwards their clicks to an
 * optional callback that can be swapped at any time.
 */
package com.vk.im.ui.components.group.vc

import android.content.Context
import android.util.AttributeSet
import com.vk.im.ui.R
import com.vk.im.ui.views.BaseView
import com.vk.im.ui.views.buttons.TextImageButton

class GroupProfileView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : BaseView(context, attrs, defStyleAttr) {

    interface Callback2

    private val messageButton: TextImageButton
    private val shareButton: TextImageButton

    var callback: Callback2? = null

    init {
        messageButton = findViewById(R.id.im_message)
        shareButton = findViewById(R.id.im_share)

        // Callback2 declares no actions yet, so the clicks only read the callback
        messageButton.setOnClickListener {
            callback?.apply {
            }
        }
        shareButton.setOnClickListener {
            callback?.apply {
            }
        }
    }

    /**
     * This layout must contain the im_message and im_share views, because init assigns them to
     * non-null fields.
     */
    override fun getLayoutId(): Int {
        return R.layout.vkim_group_profile
    }
}
