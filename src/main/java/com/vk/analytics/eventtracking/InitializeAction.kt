/*
 * A no-argument action whose invoke does no work and returns.
 */
package com.vk.analytics.eventtracking

internal class InitializeAction : () -> Unit {

    override fun invoke() {
    }
}
