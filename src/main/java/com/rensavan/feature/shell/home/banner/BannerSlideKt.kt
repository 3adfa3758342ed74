/*
 * Turns server banners and route summaries into one slide shape and picks what the home carousel
 * shows. resolveCarousel falls back in order: a non-empty fresh server list, then a non-empty
 * cached list, then up to five featured routes, then an empty STATIC model. Banner-based models
 * keep the list's autoplayMs, and the fallbacks use 4000 ms.
 */
@file:JvmName("BannerSlideKt")

package com.rensavan.feature.shell.home.banner

import com.rensavan.feature.route.api.dto.RouteSummaryDto
import com.rensavan.feature.shell.home.formatRouteKm
import com.rensavan.feature.shell.home.routePlanSportLabel

fun HomeBannerDto.toSlide(): BannerSlide = BannerSlide(
    bannerId = id,
    imageUrl = imageUrl,
    overlayTitle = overlayTitle,
    overlaySubtitle = overlaySubtitle,
    adLabel = adLabel,
    target = target,
)

/**
 * The cover image wins over the static map, and the null bannerId marks the slide as a route
 * slide.
 */
fun RouteSummaryDto.toSlide(): BannerSlide = BannerSlide(
    bannerId = null,
    imageUrl = coverUrl ?: staticMapUrl,
    overlayTitle = name,
    overlaySubtitle = "${routePlanSportLabel(sportType)} · ${formatRouteKm(distanceM)}",
    adLabel = false,
    target = BannerTargetDto(type = "ROUTE", id = id),
)

/**
 * Каскад слайдов:
 *  непустой серверный список ([BannerLoadState.Loaded]) → непустой кэш
 *  ([BannerLoadState.Initial] / [BannerLoadState.Failed]) → слайды из первых 5 маршрутов →
 *  пусто (`Source.STATIC`).
 * Чистая функция — UI только рисует результат.
 */
fun resolveCarousel(
    state: BannerLoadState,
    featuredRoutes: List<RouteSummaryDto>,
): CarouselModel {
    fun of(dto: HomeBannerListDto, source: CarouselModel.Source) = CarouselModel(
        slides = dto.items.map(HomeBannerDto::toSlide),
        autoplayMs = dto.autoplayMs,
        source = source,
    )
    // A Loaded state with an empty list carries no cache, so it drops straight to the featured
    // routes.
    when (state) {
        is BannerLoadState.Loaded ->
            if (state.list.items.isNotEmpty()) return of(state.list, CarouselModel.Source.REMOTE)
        is BannerLoadState.Initial ->
            if (state.cached != null && state.cached.items.isNotEmpty()) {
                return of(state.cached, CarouselModel.Source.CACHE)
            }
        is BannerLoadState.Failed ->
            if (state.cached != null && state.cached.items.isNotEmpty()) {
                return of(state.cached, CarouselModel.Source.CACHE)
            }
    }
    // For example, eight featured routes give five slides.
    val slides = featuredRoutes.take(5).map(RouteSummaryDto::toSlide)
    return if (slides.isNotEmpty()) {
        CarouselModel(slides, autoplayMs = 4000L, source = CarouselModel.Source.FEATURED_ROUTES)
    } else {
        CarouselModel(slides = emptyList(), autoplayMs = 4000L, source = CarouselModel.Source.STATIC)
    }
}
