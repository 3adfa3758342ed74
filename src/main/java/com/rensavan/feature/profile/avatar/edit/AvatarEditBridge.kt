package com.rensavan.feature.profile.avatar.edit

import com.rensavan.feature.profile.data.model.SelfProfile
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * One-shot handoffs between the avatar screens. Holds a single pending crop at a time.
 */
object AvatarEditBridge {
    /** Encoded cropped avatar awaiting upload. */
    private var pending: ByteArray? = null

    /**
     * Replaces any crop not yet taken, so only the latest bytes survive until take() clears them.
     */
    fun put(bytes: ByteArray) {
        pending = bytes
    }

    /** Returns and clears the pending crop, or null if none. */
    fun take(): ByteArray? = pending.also { pending = null }

    /** Emits updated profiles to observers. */
    val changed = MutableSharedFlow<SelfProfile>(extraBufferCapacity = 1)
}
