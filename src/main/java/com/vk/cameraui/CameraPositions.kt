/*
 * Keeps the camera screen's views in four named groups (top, side, live, bottom) and shows or
 * hides them on each update call. Two facts decide this: whether the mode at the position
 * listener's current index is LIVE, and whether an editor view is set. The setters only file a
 * view under a fixed key, replacing any earlier view of that key. The update methods walk a group
 * and set VISIBLE or GONE, with a few keys handled on their own. The position listener must be set
 * before any update call, because the mode lookup reads it.
 */
package com.vk.cameraui

import android.view.View
import com.renrero.next.live.views.broadcast.BroadcastView
import com.vk.stories.editor.BaseStoryEditorView

/**
 * The camera screen's views and their places by mode: the live views show only in live mode, the
 * capture controls in the others, and the story's own controls leave room to the editor while it
 * is open.
 */
class CameraPositions {
    /**
     * Modes in tab order. The list is handed out mutable so the caller fills it, and a position
     * indexes into it.
     */
    private val states = ArrayList<CameraUI.States>()
    private lateinit var positionListener: CameraUI.PositionListener
    private var editorView: BaseStoryEditorView? = null
    private var broadcastView: BroadcastView? = null
    /**
     * Each map is keyed by a fixed name. A null view is kept in the map but passed over when
     * visibility is set.
     */
    private val top = HashMap<String, View?>()
    private val side = HashMap<String, View?>()
    private val live = HashMap<String, View?>()
    private val bottom = HashMap<String, View?>()

    fun getStates(): MutableList<CameraUI.States> = states

    fun getPositionListener() = positionListener

    fun setPositionListener(listener: CameraUI.PositionListener) {
        positionListener = listener
    }

    fun getEditorView() = editorView

    fun setEditorView(editor: BaseStoryEditorView?) {
        editorView = editor
    }

    fun getBroadcastView() = broadcastView

    fun setBroadcastView(view: BroadcastView?) {
        broadcastView = view
    }

    fun setTopLeftButton(v: View?) = top.put("top_left", v)
    fun setTopRightButton(v: View?) = top.put("top_right", v)
    fun setStoryReply(v: View?) = top.put("story_reply", v)
    fun setFadeUp(v: View?) = top.put("fade_up", v)
    fun setLeftHolder(v: View?) = side.put("left", v)
    fun setRightHolder(v: View?) = side.put("right", v)
    fun setFlashButton(v: View?) = side.put("flash", v)
    fun setSwitchButton(v: View?) = side.put("switch", v)
    fun setMasksButton(v: View?) = side.put("masks", v)
    fun setPhotosButton(v: View?) = side.put("photos", v)
    fun setMasksView(v: View?) = side.put("masks_view", v)
    fun setLiveAuthor(v: View?) = live.put("author", v)
    fun setLiveName(v: View?) = live.put("name", v)
    fun setSwitchButtonLive(v: View?) = live.put("switch", v)
    fun setBroadcastFriends(v: View?) = live.put("friends", v)
    fun setTabs(v: View?) = bottom.put("tabs", v)
    fun setModeHolder(v: View?) = bottom.put("mode", v)
    fun setShutterButton(v: View?) = bottom.put("shutter", v)
    fun setShareButton(v: View?) = bottom.put("share", v)
    fun setFadeBottom(v: View?) = bottom.put("fade_bottom", v)
    fun setLoader(v: View?) = bottom.put("loader", v)

    /**
     * The mode at the listener's position, or null when the position is outside the list (for
     * example -1 or past the end), which then counts as not live. Reading positionListener before
     * it is set throws, since it is lateinit.
     */
    private fun state() = states.getOrNull(positionListener.getCurrentPosition())

    private fun isLive() = state() == CameraUI.States.LIVE

    /**
     * Any set editor counts as open, and setEditorView(null) closes it.
     */
    private fun editorOpen() = editorView != null

    /**
     * Views named in skip keep their visibility as it is, and null views are passed over.
     */
    private fun show(views: Map<String, View?>, visible: Boolean, vararg skip: String) {
        for ((name, view) in views) {
            if (name !in skip) view?.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    fun updateTopViews() {
        // story_reply is skipped here and set on its own next, because it also hides in live mode;
        // the other top views hide only for the editor.
        show(top, !editorOpen(), "story_reply")
        top["story_reply"]?.visibility = if (!isLive() && !editorOpen()) View.VISIBLE else View.GONE
    }

    fun updateSideViews() {
        // masks_view is never touched here, so its visibility stays with whatever shows the masks
        // panel.
        show(side, !isLive() && !editorOpen(), "masks_view")
    }

    fun updateModeViews() {
        // Live views show only in LIVE with no editor. For example, STORY with no editor hides all
        // four.
        show(live, isLive() && !editorOpen())
    }

    fun updateBottomViews() {
        // share is left to the share button's own setter. loader is forced GONE on every update,
        // whatever the editor's state.
        show(bottom, !editorOpen(), "loader", "share")
        bottom["loader"]?.visibility = View.GONE
    }
}
