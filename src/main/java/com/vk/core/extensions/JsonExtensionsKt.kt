/*
 * JSON readers that use a default only when the key is absent, plus converters from JSON arrays to
 * primitive arrays.
 */
@file:JvmName("JsonExtensionsKt")

package com.vk.core.extensions

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * has() is true for a key holding JSON null, and getInt then throws instead of returning the
 * default.
 */
@Throws(JSONException::class)
fun JSONObject.optInt(name: String, defaultValue: Int): Int {
    return if (has(name)) getInt(name) else defaultValue
}

@Throws(JSONException::class)
fun JSONObject.optLong(name: String, defaultValue: Long): Long {
    return if (has(name)) getLong(name) else defaultValue
}

@Throws(JSONException::class)
fun JSONObject.optString(name: String, defaultValue: String): String {
    return if (has(name)) getString(name) else defaultValue
}

@Throws(JSONException::class)
fun JSONObject.optBoolean(name: String, defaultValue: Boolean): Boolean {
    return if (has(name)) getBoolean(name) else defaultValue
}

/**
 * Each element is read with getInt, so an element that cannot convert throws JSONException.
 */
fun JSONArray.toIntArray() : IntArray {
    val result = IntArray(length())
    for (index in 0 until length())
        result[index] = getInt(index)
    return result
}

fun JSONArray.toByteArray() : ByteArray {
    val result = ByteArray(length())
    for (index in 0 until length())
        // Keeps the low 8 bits as a signed byte, so 255 becomes -1 and 256 becomes 0.
        result[index] = (getInt(index) and 0xff).toByte()
    return result
}

/**
 * The value under the key, or the default when the key is absent; a value of another type throws
 */
@Throws(JSONException::class)
fun JSONObject.getIntOrDefault(name: String, defaultValue: Int): Int = if (has(name)) getInt(name) else defaultValue

/**
 * An absent key yields the default, and a present key is read through getString.
 */
@Throws(JSONException::class)
fun JSONObject.getStringOrDefault(name: String, defaultValue: String): String = if (has(name)) getString(name) else defaultValue
