package com.rensavan.feature.shell.home.banner

/**
 * Initial and Failed are handled alike: a null or empty cache falls through to route slides.
 */
sealed interface BannerLoadState {
    data class Initial(val cached: HomeBannerListDto?) : BannerLoadState       // disk-кэш | null
    data class Loaded(val list: HomeBannerListDto) : BannerLoadState           // свежий серверный список
    data class Failed(val cached: HomeBannerListDto?) : BannerLoadState        // фолбэк disk-кэш | null
}
