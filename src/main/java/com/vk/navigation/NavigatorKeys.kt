package com.vk.navigation

/**
 * The argument and result keys screens hand each other; those a screen is opened with are
 * NavigationBase's, under the same names.
 */
object NavigatorKeys {
    const val ARGS = "args"
    const val DIALOG_ID = NavigationBase.PEER_ID
    const val DIALOG = NavigationBase.DIALOG
    const val MSG_IDS = NavigationBase.MSG_IDS
    const val ATTACHMENTS = NavigationBase.ATTACHMENTS
    const val TITLE = NavigationBase.TITLE
    const val TEXT = "text"
    const val PHOTOS = "photos"
    const val NEWS_ENTRY = "entry"
}
