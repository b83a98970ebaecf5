package com.vk.im.engine.models.users

/**
 * Grammatical case of a user's name: nominative or accusative
 */
enum class UserNameCase {
    NOM,
    ACC
}
