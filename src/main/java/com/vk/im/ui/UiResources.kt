/*
 * Groups resource ids into nested objects so callers read them as UiResources.group.name; each
 * property is a read-only value set once when its object is first used, and a new resource needs a
 * property in the matching group.
 */
package com.vk.im.ui

/**
 * The IM screens' resources under the groups some of their files name them by; each value is the
 * app's own R entry of the same name.
 */
object UiResources {
    /**
     * Empty-list texts and tab titles of the audio and video attachment tabs.
     */
    object DialogFactory {
        val vkim_history_attaches_empty_list_audio = R.string.vkim_history_attaches_empty_list_audio
        val vkim_history_attaches_empty_list_video = R.string.vkim_history_attaches_empty_list_video
        val vkim_history_attaches_tab_audio = R.string.vkim_history_attaches_tab_audio
        val vkim_history_attaches_tab_video = R.string.vkim_history_attaches_tab_video
    }

    /**
     * Layouts of the audio and video history rows, the message search list, the peer list row and
     * the offline rows for messages and for peers.
     */
    object Layout2 {
        val vkim_history_attach_audio = R.layout.vkim_history_attach_audio
        val vkim_history_attach_video = R.layout.vkim_history_attach_video
        val vkim_msg_search_listview = R.layout.vkim_msg_search_listview
        val vkim_peer_list_item = R.layout.vkim_peer_list_item
        val vkim_offline_list_item_for_msgs = R.layout.vkim_offline_list_item_for_msgs
        val vkim_offline_list_item_for_peers = R.layout.vkim_offline_list_item_for_peers
    }

    object id {
        val dialog_header_actions_container = R.id.dialog_header_actions_container
        val dialog_header_edit_container = R.id.dialog_header_edit_container
        val dialog_header_info_container = R.id.dialog_header_info_container
        val duration = R.id.duration
        val image = R.id.image
        val info = R.id.info
        val options = R.id.options
        val title = R.id.title
        val vkim_artist = R.id.vkim_artist
        val vkim_audio_play_icon = R.id.vkim_audio_play_icon
        val vkim_duration = R.id.vkim_duration
        val vkim_title = R.id.vkim_title
    }

    /**
     * This group and the dimen and color groups below hold the playing drawable's rect count,
     * sizes and color.
     */
    object integer {
        val vkim_playing_drawable_rect_count = R.integer.vkim_playing_drawable_rect_count
    }

    object dimen {
        val vkim_playing_drawable_rect_gap = R.dimen.vkim_playing_drawable_rect_gap
        val vkim_playing_drawable_rect_height = R.dimen.vkim_playing_drawable_rect_height
        val vkim_playing_drawable_rect_min_height = R.dimen.vkim_playing_drawable_rect_min_height
        val vkim_playing_drawable_rect_width = R.dimen.vkim_playing_drawable_rect_width
    }

    object color {
        val vkim_playing_drawable_rect = R.color.vkim_playing_drawable_rect
    }

    /**
     * A plurals entry, so it is read with a quantity, here for video views.
     */
    object plurals {
        val vkim_history_attaches_video_views = R.plurals.vkim_history_attaches_video_views
    }
}
