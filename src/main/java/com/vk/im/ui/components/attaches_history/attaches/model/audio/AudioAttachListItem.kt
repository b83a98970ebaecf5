/*
 * Wraps an audio attach as a serializable list row: serializeTo writes the audio, id and state
 * ordinal, and CREATOR reads them back in that order. equals and hashCode cover all three, so a
 * change of play state alone makes a diff see new contents.
 */
package com.vk.im.ui.components.attaches_history.attaches.model.audio

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.ui.views.adapter.AttachListItem

/**
 * A row of the audio tab: the audio, the id of its history attach, and whether the player plays it
 */
class AudioAttachListItem(val audio: AttachAudio, val id: Int, val state: State) :
    Serializer.StreamParcelableAdapter(), AttachListItem {

    enum class State { EMPTY, PLAYING, PAUSED }

    val attach: AttachAudio
        get() = audio

    override fun getAttachId() = id

    override fun serializeTo(s: Serializer) {
        s.writeStreamParcelable(audio)
        s.writeInt(id)
        // Stored as an ordinal, so reordering State maps saved items to other states.
        s.writeInt(state.ordinal)
    }

    override fun equals(other: Any?) =
        other is AudioAttachListItem && other.audio == audio && other.id == id && other.state == state

    override fun hashCode() = (audio.hashCode() * 31 + id) * 31 + state.hashCode()

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<AudioAttachListItem> = object : Serializer.Creator<AudioAttachListItem> {
            override fun createFromSerializer(s: Serializer) = AudioAttachListItem(
                s.readStreamParcelable<AttachAudio>(AttachAudio::class.java.classLoader)!!, s.readInt(), State.values()[s.readInt()])

            override fun newArray(size: Int) = arrayOfNulls<AudioAttachListItem>(size)
        }
    }
}
