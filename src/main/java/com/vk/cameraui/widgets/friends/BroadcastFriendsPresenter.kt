package com.vk.cameraui.widgets.friends

/**
 * The friends panel's presenter; it keeps the view it works on.
 */
class BroadcastFriendsPresenter(val view: BroadcastFriendsContract.View) : BroadcastFriendsContract.Presenter
