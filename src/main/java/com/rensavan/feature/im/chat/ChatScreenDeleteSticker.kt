/*
 * Deletes a sticker by id, delegating entirely to the repository.
 */
package com.rensavan.feature.im.chat

import com.rensavan.feature.im.sticker.data.StickerRepository

internal suspend fun deleteSticker(stickerRepo: StickerRepository, id: String) {
    stickerRepo.delete(id)
}
