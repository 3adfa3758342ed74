/*
 * Serializable sticker record; toModel copies each of its fields unchanged into Sticker.
 */
package com.rensavan.feature.im.sticker.data

import kotlinx.serialization.Serializable

@Serializable
data class StickerDto(
    val id: String,
    val imageUrl: String,
    val createdAt: Long,
)
