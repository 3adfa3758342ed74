/*
 * Fetches banners from the remote source and stores each non-null result in the cache. Both
 * methods turn any thrown exception into null, so callers see only missing data.
 */
package com.rensavan.feature.shell.home.banner

/** 远端拉取横幅，成功响应写入缓存；读缓存失败时返回 null。 */
class HomeBannerRepository(
    private val remote: HomeBannerRemote,
    private val cache: HomeBannerCache,
) {

    /**
     * A failing read returns null, the same as an empty cache.
     */
    suspend fun cached(): HomeBannerListDto? = runCatching { cache.read() }.getOrNull()

    /**
     * @return 请求成功时的结果；请求或解析失败时为 null
     */
    suspend fun refresh(platform: String, city: String?): HomeBannerListDto? =
        runCatching {
            // The target types go out as one comma-separated query value, and a null city leaves
            // the city parameter out.
            remote.fetch(
                platform,
                city,
                // 客户端可处理的横幅目标类型
                "ROUTE,ACTIVITY,USER,RECORD,VENUE,COACH,PROMO_PAGE,LINK,FEATURE,NONE,FEATURE:MATCH,FEATURE:ACTIVITY_LIST,FEATURE:ACTIVITY_COMPOSE,FEATURE:VENUE_LIST,FEATURE:COACH_LIST,FEATURE:ROUTE_FEATURED,FEATURE:SUPPORT_CHAT",
            )
        }
            .getOrNull()
            ?.also { dto -> runCatching { cache.write(dto) } }
}
