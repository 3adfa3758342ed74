package com.rensavan.feature.promo.api

/**
 * Клиентская модель содержимого промо-страницы, выбранная по шаблону.
 */
sealed interface PromoContentModel {
    /**
     * Produced only for PLATFORM_ACTIVITY content that decodes successfully.
     */
    data class Activity(
        val title: String,
        val c: PlatformActivityContentDto,
    ) : PromoContentModel

    /**
     * Produced only for AD content that decodes successfully.
     */
    data class Ad(
        val title: String,
        val c: AdContentDto,
    ) : PromoContentModel

    /** Любой неизвестный шаблон или сбой парсинга. */
    data object Unsupported : PromoContentModel
}
