/*
 * Suspends while StickerRepository.add stores the given sticker url.
 */
package com.rensavan.feature.activity.chat

import com.rensavan.feature.im.sticker.data.StickerRepository

internal suspend fun addSticker(stickerRepo: StickerRepository, url: String) {
  stickerRepo.add(url)
}
