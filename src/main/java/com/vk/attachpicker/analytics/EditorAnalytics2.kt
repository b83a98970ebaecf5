package com.vk.attachpicker.analytics

import android.net.Uri
import android.support.v4.util.ArraySet
import android.util.ArrayMap
import com.vk.analytics.eventtracking.Event
import com.vk.analytics.eventtracking.VkTracker
import com.vk.attachpicker.editor.filters.StickerDrawingState
import com.vk.attachpicker.stickers.BitmapSticker
import com.vk.attachpicker.stickers.StickerCollection
import com.vk.attachpicker.stickers.text.TextSticker

/**
 * collects picker selection, edit and full view state and reports it to the trackers
 */
object EditorAnalytics2 {

    /**
     * Compared by value on all three fields.
     */
    private class SelectionState(val fromFullView: Boolean, val quick: Boolean, val position: Int) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is SelectionState) return false

            return this.fromFullView == other.fromFullView
                    && this.quick == other.quick
                    && this.position == other.position
        }

        override fun hashCode(): Int {
            var result = if (fromFullView) 1 else 0
            result = 31 * result + (if (quick) 1 else 0)
            result = 31 * result + position
            return result
        }

        override fun toString(): String {
            return "Selection(fromFullView=$fromFullView, quick=$quick, pos=$position)"
        }
    }

    private class EditState(
            val saved: Boolean = false,
            val drawing: Boolean = false,
            val stickers: Boolean = false,
            val text: Boolean = false,
            val filters: Boolean = false,
            val camera: Boolean = false,
            val autoEnhance: Boolean = false
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is EditState) return false

            return this.saved == other.saved
                    && this.drawing == other.drawing
                    && this.stickers == other.stickers
                    && this.text == other.text
                    && this.filters == other.filters
                    && this.camera == other.camera
                    && this.autoEnhance == other.autoEnhance
        }

        override fun hashCode(): Int {
            var result = if (saved) 1 else 0
            result = 31 * result + (if (drawing) 1 else 0)
            result = 31 * result + (if (stickers) 1 else 0)
            result = 31 * result + (if (text) 1 else 0)
            result = 31 * result + (if (filters) 1 else 0)
            result = 31 * result + (if (camera) 1 else 0)
            result = 31 * result + (if (autoEnhance) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "Edit(saved=$saved, drawing=$drawing, stickers=$stickers, " +
                    "text=$text, filters=$filters, camera=$camera, autoEnhance=$autoEnhance" +
                    ")"
        }
    }

    /**
     * selected attachments with their selection state, keyed by Uri
     */
    private val selections = ArrayMap<Uri, SelectionState>()

    /**
     * attachments that were opened in full view
     */
    private val fullViewUris = ArraySet<Uri>()

    /**
     * contains state of currently edited attachment
     */
    private var editState: EditState? = null

    /**
     * Set through setForIm and sent as "for_im" with every event. It is not cleared by flush.
     */
    private var forIm = false

    /**
     * records a selected attachment that is not marked as quick
     * @param position - position in the list
     * @param fromFullView - selected in full view
     * @param uri - Uri of attachment
     */
    @JvmStatic
    fun putSelection(position: Int, fromFullView: Boolean, uri: Uri) {
        // Selections are keyed by Uri, so selecting the same Uri again overwrites the earlier
        // state and each Uri is reported once.
        selections[uri] = SelectionState(fromFullView, false, position)
    }

    /**
     * records a selected attachment marked as quick
     * @param position - position in the list
     * @param fromFullView - selected in full view
     * @param uri - Uri of attachment
     */
    @JvmStatic
    fun putQuickSelection(position: Int, fromFullView: Boolean, uri: Uri) {
        selections[uri] = SelectionState(fromFullView, true, position)
    }

    /**
     * removes attachment from selection
     */
    @JvmStatic
    fun removeSelection(uri: Uri) {
        selections.remove(uri)
    }

    /**
     * records an attachment opened in full view
     */
    @JvmStatic
    fun addFullViewUri(uri: Uri) {
        fullViewUris.add(uri)
    }

    /**
     * attachment has been edited and saved
     * @param camera edited in camera
     * @param stickersDrawingState contains stickers, text stickers etc
     * @param drawing has some drawings
     * @param filters current filter state
     * @param enhanceValue auto enhance is counted when above zero
     */
    @JvmStatic
    fun recordEditState(camera: Boolean, stickersDrawingState: StickerCollection, drawing: Boolean, filters: StickerDrawingState, enhanceValue: Float) {
        // saved is always true here. The stickers flag counts only bitmap stickers and the text
        // flag only text stickers. Any filter id other than "FILTER_ID_ORIGINAL" counts as
        // filtered.
        editState = EditState(true, drawing,
                stickersDrawingState.getStickers().any { it is BitmapSticker },
                stickersDrawingState.getStickers().any { it is TextSticker },
                filters.filterId != "FILTER_ID_ORIGINAL",
                camera, enhanceValue > 0f
        )
    }

    /**
     * replaces the edit state with an unsaved one without any edits
     */
    @JvmStatic
    fun resetEdit(uri: Uri) {
        // Unlike flush, this leaves editState non-null, so an edit event with every flag false is
        // still reported.
        editState = EditState()
    }

    /**
     * Fabric and logging trackers receive the names unchanged.
     */
    private val selectionLabelMapper: (String) -> String = { name -> name }

    /**
     * For example, "UI.PICKER.EDIT" becomes "ui_picker_edit" for the statlog tracker.
     */
    private val statlogLabelMapper: (String) -> String = { name ->
        name.replace(".", "_").lowercase()
    }

    /**
     * tracks selection, edit and full view events with the given trackers
     */
    @JvmStatic
    private fun trackEvents(nameBuilder: (String) -> String, trackers: List<String>) {
        // One selection event is sent per selected Uri.
        selections.values.forEach {
            VkTracker.logEvent(
                Event.Builder()
                    .setName(nameBuilder("UI.PICKER.SELECTION"))
                    .addParam("for_im", forIm)
                    .addParam("position", it.position)
                    .addParam("full_view", it.fromFullView)
                    .addParam("quick", it.quick)
                    .addTags(trackers)
                    .build()
            )
        }

        editState?.let {
            VkTracker.logEvent(
                Event.Builder()
                    .setName(nameBuilder("UI.PICKER.EDIT"))
                    .addParam("for_im", forIm)
                    .addParam("saved", it.saved)
                    .addParam("camera", it.camera)
                    .addParam("drawing", it.drawing)
                    .addParam("stickers", it.stickers)
                    .addParam("text", it.text)
                    .addParam("filters", it.filters)
                    .addParam("auto_enhance", it.autoEnhance)
                    .addTags(trackers)
                    .build()
            )
        }

        // Sent unless the edit came from the camera, even with count 0 when nothing was opened in
        // full view.
        if (!(editState?.camera == true)) {
            VkTracker.logEvent(
                Event.Builder()
                    .setName(nameBuilder("UI.PICKER.FULL_VIEW"))
                    .addParam("for_im", forIm)
                    .addParam("count", fullViewUris.size)
                    .addTags(trackers)
                    .build()
            )
        }
    }

    fun flush() {
        // Nothing is sent when selections, edit state and full view set are all empty.
        if (selections.isEmpty() && editState == null && fullViewUris.isEmpty()) {
            // nothing to do
            return
        }

        // The same events go out twice, differing only in name format and tags.
        trackEvents(selectionLabelMapper, listOf("FabricTracker", "LoggingTracker"))
        trackEvents(statlogLabelMapper, listOf("StatlogTracker"))

        // State is cleared only after both passes, so both tracker groups report identical data.
        selections.clear()
        fullViewUris.clear()
        editState = null
    }

    @JvmStatic
    fun setForIm(i: Int?) {
        // Null, zero or negative values give false. For example, 1 gives true.
        forIm = (i ?: 0) > 0
    }

}
