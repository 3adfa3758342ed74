package com.rensavan.feature.im.chat

import com.rensavan.feature.im.sticker.data.StickerRepository

/**
 * Saves the picked sticker URL to the local sticker collection.
 */
private suspend fun addSticker(stickerRepo: StickerRepository, url: String) {
    // Being suspend, this must be launched from a coroutine scope.
    stickerRepo.add(url)
}
