package com.rensavan.feature.shell.home.banner

/** Один визуальный слайд (баннер с сервера или карта маршрута).
 *  - серверный баннер → [target] = [HomeBannerDto.target];
 *  - слайд маршрута → [target] = [BannerTargetDto]("ROUTE", id).
 *  [bannerId] — id серверного баннера; для слайдов маршрута — null. [adLabel] — рекламная пометка. */
data class BannerSlide(
    val bannerId: String?,
    val imageUrl: String?,
    val overlayTitle: String?,
    val overlaySubtitle: String?,
    val adLabel: Boolean,
    val target: BannerTargetDto,
)
