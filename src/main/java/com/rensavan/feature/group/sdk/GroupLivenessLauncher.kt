/*
 * Suspending contract for a capture step that returns its result as a string.
 */
package com.rensavan.feature.group.sdk

interface GroupLivenessLauncher {
    suspend fun capture(): String
}
