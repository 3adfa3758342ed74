/*
 * Adds a sticker by URL, delegating entirely to the repository.
 */
package com.rensavan.feature.im.chat

import com.rensavan.feature.im.sticker.data.StickerRepository

internal suspend fun addSticker(stickerRepo: StickerRepository, url: String) {
    stickerRepo.add(url)
}
