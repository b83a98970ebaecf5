package com.vk.extensions

/** Whether the text holds more than white space. */
fun CharSequence?.hasContent(): Boolean = !isNullOrBlank()
