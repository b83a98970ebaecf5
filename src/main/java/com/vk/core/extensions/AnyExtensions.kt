package com.vk.core.extensions

val Any?.isNotNull: Boolean
    get() = this != null
