/*
 * Adds a sticker by URL through the repository's add call.
 */
package com.rensavan.feature.activity.chat

import com.rensavan.feature.im.sticker.data.StickerRepository

internal suspend fun addStickerFromUrl(stickerRepo: StickerRepository, url: String) {
    stickerRepo.add(url)
}
