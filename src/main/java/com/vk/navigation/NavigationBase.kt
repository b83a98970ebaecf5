/*
 * Holds the bundle and intent key strings as compile-time constants in a companion object, so
 * callers use them without an instance; NavigatorKeys reuses several of them.
 */
package com.vk.navigation

/**
 * The argument keys that screens are opened with.
 */
abstract class NavigationBase {
    companion object {
        /**
         * NavigatorKeys exposes this same key under the name DIALOG_ID.
         */
        const val PEER_ID = "peer_id"
        const val DIALOG = "dialog_ext"
        const val REFERRER = "ref"
        const val SOURCE = "ref_source"
        const val ATTACHMENT_IDS = "attachment_ids"
        const val ATTACHMENTS = "attachments"
        const val MSG_IDS = "msg_ids"
        const val FROM_PUSH = "from_push"
        const val CONVERSATION_ID = "conversation_id"
        const val NEW_CONVERSATION = "new_conversation"
        const val TITLE = "title"
        const val DESCRIPTION = "description"
        const val OWNER_ID = "owner_id"
        const val USER_ID = "user_id"
        const val TYPE_ID = "type_id"
        const val IMPORT_TYPE = "import_type"
        const val PARAMS_KEY = "params_key"
    }
}
