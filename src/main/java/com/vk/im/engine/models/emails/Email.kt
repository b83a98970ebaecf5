/*
 * Holds an email address with a numeric id and writes it to and reads it from a Serializer stream,
 * id first and then the string. CREATOR is the entry point that rebuilds an Email from that
 * stream.
 */
package com.vk.im.engine.models.emails

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.AttachRules

/**
 * Описание Email, принадлежащего пользователю
 */
class Email(

    override val id: Int = 0,

    val email: String = ""

) : Serializer.StreamParcelableAdapter(), AttachRules {

    constructor(copyFrom: Email) : this(id = copyFrom.id, email = copyFrom.email)

    override fun serializeTo(serializer: Serializer) {
        serializer.writeInt(id)
        serializer.writeString(email)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Email) return false

        if (id != other.id) return false
        if (email != other.email) return false

        return true
    }

    /**
     * Starts from id and folds in the address hash; for example, id 2 gives 62 plus the address
     * hash.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + email.hashCode()
        return result
    }

    override fun toString(): String {
        return "Email(id=$id, email=$email)"
    }

    /**
     * Reads id and then the address, mirroring serializeTo. A null string in the stream makes the
     * !! throw rather than yielding the default address.
     */
    private constructor(s: Serializer) : this(
        id = s.readInt(),
        email = s.readString()!!
    )

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<Email> = object : Serializer.Creator<Email> {
            override fun createFromSerializer(serializer: Serializer): Email = Email(serializer)

            override fun newArray(size: Int): Array<Email?> = arrayOfNulls(size)
        }
    }
}
