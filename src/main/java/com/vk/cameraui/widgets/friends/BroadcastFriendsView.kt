package com.vk.cameraui.widgets.friends

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The live camera's friends panel; its lifecycle reaches its presenter.
 */
class BroadcastFriendsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        FrameLayout(context, attrs), BroadcastFriendsContract.View {

    private var friendsPresenter: BroadcastFriendsContract.Presenter? = null

    override fun setPresenter(presenter: BroadcastFriendsContract.Presenter) {
        friendsPresenter = presenter
    }

    override fun getPresenter(): BroadcastFriendsContract.Presenter? = friendsPresenter

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        friendsPresenter?.start()
    }

    override fun onDetachedFromWindow() {
        friendsPresenter?.release()
        super.onDetachedFromWindow()
    }
}
