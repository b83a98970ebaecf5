/*
 * Sends analytics events for stories: attach actions from messages, the delay before a story
 * starts playing, and navigation inside the story viewer. Each method builds one event with
 * Analytics.event, adds key-value pairs and sends it. Enum values are reported as their
 * lower-cased names, so OPEN_CAMERA becomes "open_camera".
 */
package com.vk.attachpicker.fragment

import android.telephony.TelephonyManager
import com.vk.core.network.NetworkType
import com.vk.core.util.NetworkState
import com.vk.dto.stories.model.StoryEntry
import com.vk.stories.StoriesController
import com.renrero.next.data.Analytics

object StoryReporter {

    /**
     * The source_camera field is always "messages".
     */
    @JvmStatic
    fun reportAction(action: StoryReporter.Action, type: StoryReporter.AttachType, gesture: StoryReporter.Gesture, peerId: Int) {
        Analytics.event("messages_story_experiment").put("action", action.toString().lowercase()).put("attach_type", type.toString().lowercase())
                .put("peer_id", peerId).put("gesture", gesture.toString().lowercase()).put("source_camera", "messages")
                .send()
    }

    /**
     * Reports the time between startTime and now in milliseconds. Nothing is sent when the source
     * is null or when startTime lies in the future and the difference is negative.
     */
    @JvmStatic
    fun reportViewingStart(source: StoryReporter.PreloadSource?, entry: StoryEntry, startTime: Long) {
        val time = System.currentTimeMillis() - startTime
        if (source != null && time >= 0) {
            Analytics.event("stories_viewing_start_time").put("owner_id", entry.ownerId).put("story_id", entry.id)
                    .put("time", time)
                    .put("source", source.toString().lowercase())
                    .put("internet_type", when {
                        NetworkState.isWifi -> "wi-fi"
                        NetworkType.MOBILE_4G.matchesSubtype(NetworkState.getNetworkSubtype()) -> "LTE"
                        NetworkType.MOBILE_3G.matchesSubtype(NetworkState.getNetworkSubtype()) -> "3G"
                        NetworkState.getNetworkSubtype() == TelephonyManager.NETWORK_TYPE_EDGE -> "EDGE"
                        NetworkState.getNetworkSubtype() == TelephonyManager.NETWORK_TYPE_GPRS -> "GPRS"
                        !NetworkState.isConnected -> "none"
                        else -> "undefine"
                    }).send()
        }
    }

    @JvmStatic
    fun reportNavigation(action: StoryReporter.ViewAction, type: StoriesController.SourceType, entry: StoryEntry) {
        // LIST is reported as "feed" and SNIPPET as "link"; every other source type uses its own
        // text.
        val stype: String = when (type) {
            StoriesController.SourceType.LIST -> "feed"
            StoriesController.SourceType.SNIPPET -> "link"
            else -> type.text
        }
        Analytics.event("stories_viewer_navigation")
                .put("owner_id", entry.ownerId)
                .put("story_id", entry.id)
                .put("action", action.toString().lowercase())
                .put("source", stype).send()
    }

    enum class Action {
        OPEN_CAMERA,
        SEND_MESSAGE
    }

    enum class AttachType {
        PHOTO,
        VIDEO,
        STORY
    }

    enum class Gesture {
        TAP,
        SWIPE
    }

    /**
     * Sent, lower-cased, as the source of the viewing start event.
     */
    enum class PreloadSource {
        PREVIOUS_STORY,
        PREVIOUS_AUTHOR,
        NEXT_STORY,
        NEXT_AUTHOR,
        REPLY_STORY,
        NEWS,
        DISCOVER,
        REPLIES_LIST,
        PROFILE,
        LINK;

        companion object
    }

    /**
     * Sent, lower-cased, as the action of the viewer navigation event.
     */
    enum class ViewAction {
        GO_TO_NEXT_STORY_TAP,
        GO_TO_NEXT_STORY_AUTO_BY_TIME,
        GO_TO_PREVIOUS_STORY,
        GO_TO_NEXT_AUTHOR,
        GO_TO_PREVIOUS_AUTHOR,
        OPEN_REPLIES_LIST,
        OPEN_PARENT_STORY,
        CLOSE_TAP,
        CLOSE_SWIPE_DOWN,
        CLOSE_SWIPE_RIGHT_OR_LEFT,
        CLOSE_AUTO_BY_TIME,
        CLOSE_BACK_BUTTON,
        PAUSE_LONG_TAP,
        COMMENT_TAP,
        COMMENT_SEND
    }
}
