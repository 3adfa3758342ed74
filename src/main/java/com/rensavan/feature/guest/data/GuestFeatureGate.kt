/*
 * Broadcasts a signal that guest access is disabled to whoever is collecting at that moment.
 */
package com.rensavan.feature.guest.data

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class GuestFeatureGate {
    /**
     * There is no replay, so collectors that start late miss earlier signals. DROP_OLDEST means
     * tryEmit never fails.
     */
    private val _disabled = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 4,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val disabled: SharedFlow<Unit> = _disabled.asSharedFlow()

    fun reportDisabled() {
        _disabled.tryEmit(Unit)
    }
}
