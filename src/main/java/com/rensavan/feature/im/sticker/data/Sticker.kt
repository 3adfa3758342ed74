/*
 * Domain model of a sticker, built from StickerDto by toModel.
 */
package com.rensavan.feature.im.sticker.data

data class Sticker(
    val id: String,
    val imageUrl: String,
    val createdAt: Long,
)
