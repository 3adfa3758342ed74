/*
 * Converts StickerDto to Sticker, then Sticker lists to StickerUi, dropping createdAt.
 */
package com.rensavan.feature.im.sticker.data

import com.rensavan.design.component.StickerUi

/**
 * Copies each field as is, with no checks.
 */
fun StickerDto.toModel(): Sticker = Sticker(
    id = id,
    imageUrl = imageUrl,
    createdAt = createdAt,
)

/** 转成界面用的 StickerUi，只保留 id 和 imageUrl。 */
fun List<Sticker>.toStickerUi(): List<StickerUi> =
    map { StickerUi(it.id, it.imageUrl) }
