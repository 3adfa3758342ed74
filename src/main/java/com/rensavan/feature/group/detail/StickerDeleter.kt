/*
 * Suspend lambda that deletes the sticker with the id fixed at construction. It runs in the
 * calling coroutine and leaves the CoroutineScope argument unused.
 */
package com.rensavan.feature.group.detail

import com.rensavan.feature.im.sticker.data.StickerRepository
import kotlinx.coroutines.CoroutineScope

private class StickerDeleter(private val stickerRepo: StickerRepository, private val id: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(s: CoroutineScope) {
        // The returned result is ignored.
        stickerRepo.delete(id)
    }
}
