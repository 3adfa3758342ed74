/*
 * Suspending read and write of the app's current mode.
 */
package com.rensavan.core.data.mode

interface AppModeStore {
    suspend fun get(): AppMode
    suspend fun set(mode: AppMode)
}
