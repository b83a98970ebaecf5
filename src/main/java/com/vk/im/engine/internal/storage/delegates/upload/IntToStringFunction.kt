/*
 * Converts a Number to its Int text, so 3.7 becomes "3".
 */
package com.vk.im.engine.internal.storage.delegates.upload

private object IntToStringFunction : (Any?) -> String {
    override fun invoke(value: Any?): String {
        return (value as Number).toInt().toString()
    }
}
