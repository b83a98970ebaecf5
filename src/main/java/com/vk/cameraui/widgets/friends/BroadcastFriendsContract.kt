package com.vk.cameraui.widgets.friends

import com.renrero.next.live.base.BasePresenter
import com.renrero.next.live.base.BaseView

/**
 * The live camera's friends panel, a view and its presenter.
 */
interface BroadcastFriendsContract {

    interface View : BaseView<Presenter>

    interface Presenter : BasePresenter
}
