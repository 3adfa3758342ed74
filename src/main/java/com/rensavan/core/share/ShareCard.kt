package com.rensavan.core.share

import kotlinx.serialization.Serializable

/**
 * Сериализуемое описание share-карточки.
 *
 * @param v версия схемы карточки; по умолчанию 1.
 */
@Serializable
data class ShareCard(
    val v: Int = 1,
    /** Тип цели. */
    val targetType: String,
    /** Идентификатор цели. */
    val targetId: String,
    /** Инвайт-код. */
    val code: String,
    /** Заголовок карточки. */
    val title: String,
    /** Короткое описание. */
    val summary: String,
    /** Обложка, если есть. */
    val coverUrl: String? = null,
)
