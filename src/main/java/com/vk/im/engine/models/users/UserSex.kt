/*
 * Maps int sex codes to constants, falling back to UNKNOWN for any unlisted code.
 */
package com.vk.im.engine.models.users

enum class UserSex(val value: Int) {
    UNKNOWN(0),
    FEMALE(1),
    MALE(2);

    companion object {
        @JvmStatic
        fun fromInt(value: Int): UserSex = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
