/*
 * A null check, both as a property and as a function that Java sees as notNull.
 */
package com.vk.core.extensions

val Any?.isNotNull: Boolean
    get() = this != null

@JvmName("notNull")
fun Any?.isNotNull(): Boolean = this != null
