/*
 * Suspends while StickerRepository.delete removes the sticker with this id.
 */
package com.rensavan.feature.activity.chat

import com.rensavan.feature.im.sticker.data.StickerRepository

internal suspend fun deleteSticker(stickerRepo: StickerRepository, id: String) {
  stickerRepo.delete(id)
}
