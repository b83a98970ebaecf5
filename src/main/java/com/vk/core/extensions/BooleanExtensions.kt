package com.vk.core.extensions

/** 1 for true, 0 for false, as the API takes flags. */
fun Boolean.toInt(): Int = if (this) 1 else 0
