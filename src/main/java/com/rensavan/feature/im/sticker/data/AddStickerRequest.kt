/*
 * Serializable request body that carries the image URL of a sticker to add.
 */
package com.rensavan.feature.im.sticker.data

import kotlinx.serialization.Serializable

@Serializable
data class AddStickerRequest(
    val imageUrl: String,
)
