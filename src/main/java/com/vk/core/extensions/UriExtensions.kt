package com.vk.core.extensions

import android.net.Uri

/**
 * The value of a query parameter of the address, or null where it has none.
 */
fun getQueryParam(uri: Uri, key: String): String? = uri.getQueryParameter(key)
