/*
 * Turns a promo page envelope into a typed content model chosen by its exact template string;
 * unknown templates and content that fails to decode both become Unsupported.
 */
package com.rensavan.feature.promo.api

import com.rensavan.core.network.SbJson

/** Разбор контракта промо-страницы в клиентскую модель. */
fun parsePromo(dto: PromoPageDto): PromoContentModel =
    when (dto.template) {
        "PLATFORM_ACTIVITY" -> runCatching {
            // The envelope title is kept; only content is decoded, and any exception becomes
            // Unsupported.
            PromoContentModel.Activity(
                dto.title,
                SbJson.instance.decodeFromJsonElement(
                    PlatformActivityContentDto.serializer(),
                    dto.content,
                ),
            )
        }.getOrElse { PromoContentModel.Unsupported }
        "AD" -> runCatching {
            // Template matching is case-sensitive, so "ad" falls to the else branch.
            PromoContentModel.Ad(
                dto.title,
                SbJson.instance.decodeFromJsonElement(
                    AdContentDto.serializer(),
                    dto.content,
                ),
            )
        }.getOrElse { PromoContentModel.Unsupported }
        else -> PromoContentModel.Unsupported
    }
