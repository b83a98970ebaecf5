/*
 * Keeps a conversation's push notification settings, namely whether sound is used and the time
 * until which notifications are disabled, in a value that round-trips through a Serializer stream.
 * The defaults are sound on and a disabledUntil of 0. The copy constructor and the reading
 * constructor both go through the primary constructor. equals and hashCode compare the same two
 * fields.
 */
package com.vk.im.engine.models.conversations

import com.vk.core.serialize.Serializer

class PushSettings(
        /**
         * Получить, нужно ли играть звук при получении push-сообщения по данному диалогу.
         *
         * @return признак использования звука.
         */
        val isUseSound: Boolean = true,
        /**
         * Получить время, до которого отключены push-уведомления по данному диалогу.
         *
         * @return время.
         */
        val disabledUntil: Long = 0L
) : Serializer.StreamParcelable {

    /**
     * Copies both values from another instance into a separate object.
     */
    constructor(settings: PushSettings) : this(settings.isUseSound, settings.disabledUntil)

    /**
     * Must read the boolean and then the long, the order in which serializeTo writes them.
     */
    private constructor(s: Serializer) : this(
            isUseSound = s.readBoolean(),
            disabledUntil = s.readLong()
    )

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<PushSettings> = object : Serializer.Creator<PushSettings> {
            override fun createFromSerializer(s: Serializer): PushSettings {
                return PushSettings(s)
            }

            override fun newArray(size: Int): Array<PushSettings?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun serializeTo(s: Serializer) {
        s.writeBoolean(isUseSound)
        s.writeLong(disabledUntil)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is PushSettings) {
            return false
        }

        val that = other as PushSettings?
        if (isUseSound != that!!.isUseSound) {
            return false
        }
        return disabledUntil == that.disabledUntil
    }

    override fun hashCode(): Int {
        // Boxes both values to use the standard Boolean and Long hash codes, then combines them
        // with the factor 31.
        var result = java.lang.Boolean.valueOf(isUseSound).hashCode()
        result = 31 * result + java.lang.Long.valueOf(disabledUntil).hashCode()
        return result
    }

    override fun toString(): String {
        return "PushSettings(" +
                "isUseSound=" + isUseSound +
                ", disabledUntil=" + disabledUntil +
                ')'
    }
}
