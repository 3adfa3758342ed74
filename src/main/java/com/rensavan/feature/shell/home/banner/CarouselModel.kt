package com.rensavan.feature.shell.home.banner

/** Carousel data for the UI (slide list, autoplay, and where it came from). */
data class CarouselModel(
    val slides: List<BannerSlide>,
    val autoplayMs: Long,
    val source: Source,
) {
    /**
     * Names which of these four origins supplied the slides.
     */
    enum class Source { REMOTE, CACHE, FEATURED_ROUTES, STATIC }
}
