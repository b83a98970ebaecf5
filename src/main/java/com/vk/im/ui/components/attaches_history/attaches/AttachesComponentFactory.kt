/*
 * Picks the history component for a media type, giving each the engine, context, type and dialog
 * id plus only the UiProvider parts it uses: the image viewer, audio player or doc opener, or the
 * whole provider for videos.
 */
package com.vk.im.ui.components.attaches_history.attaches

import android.content.Context
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.attaches.MediaType
import com.vk.im.ui.forward.UiProvider

/**
 * Makes the attachments history's page of a kind of media, for one dialog
 */
class AttachesComponentFactory(
    private val engine: ImEngine,
    private val uiProvider: UiProvider,
    private val context: Context,
    private val dialogId: Int
) {
    /**
     * The when has no else branch, so a new MediaType value must get its own branch here.
     */
    fun create(mediaType: MediaType): HistoryAttachesComponent = when (mediaType) {
        MediaType.PHOTO -> PhotoAttachesComponent(uiProvider.imageViewer(), engine, context, mediaType, dialogId)
        MediaType.VIDEO -> VideoAttachesPresenter(engine, context, uiProvider, mediaType, dialogId)
        MediaType.AUDIO -> AudioAttachViewController(engine, context, mediaType, dialogId, uiProvider.audioPlayer())
        MediaType.DOC -> DocAttachesComponent(engine, context, uiProvider.imageViewer(), uiProvider.docOpener(), mediaType, dialogId)
        MediaType.LINK -> LinkAttachViewController(engine, context, uiProvider.docOpener(), mediaType, dialogId)
    }
}
