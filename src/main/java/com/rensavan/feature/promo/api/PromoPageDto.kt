package com.rensavan.feature.promo.api

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Шаблон-независимая оболочка промо-страницы.
 * [content] разбирается позже относительно [template].
 */
@Serializable
data class PromoPageDto(
    val id: String,
    val template: String,
    val title: String,
    val content: JsonObject,
)
