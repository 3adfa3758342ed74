package com.rensavan.feature.shell.home.banner

/** Cache for the home [HomeBannerListDto]. */
interface HomeBannerCache {
    /**
     * Returns null when no usable cached list exists.
     */
    suspend fun read(): HomeBannerListDto?
    suspend fun write(list: HomeBannerListDto)
}
