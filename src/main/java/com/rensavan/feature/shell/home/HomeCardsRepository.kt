/*
 * Serves home cards from the cache, sorted by sortOrder, while refresh pulls remote cards into
 * that cache. Observers only read the cache flow, so a successful refresh reaches them through the
 * cache write. On a failed fetch, an empty cache gets DEFAULT_SEED and a non-empty one stays as
 * is.
 */
package com.rensavan.feature.shell.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * 首页四卡仓储：缓存优先出画面 + 后台刷新。
 *
 * 客户端在缓存为空 + 远端失败时回退 [DEFAULT_SEED]，保证首页不会空白。
 */
class HomeCardsRepository(
    private val remote: HomeCardsRemote,
    private val cache: HomeCardsCache,
) {
    /**
     * A null cache value becomes an empty list. For example, cards with sortOrder 3 and 1 are
     * emitted in the order 1, 3.
     */
    fun observeCards(): Flow<List<HomeCardConfig>> =
        cache.observe().map { list -> list.orEmpty().sortedBy { it.sortOrder } }

    /** 拉远端覆盖缓存。失败静默。 */
    suspend fun refresh() {
        // Any exception thrown by fetch turns into null, which sends control to the fallback
        // below.
        val resp = runCatching { remote.fetch() }.getOrNull()
        if (resp != null) {
            cache.write(
                resp.cards.map {
                    HomeCardConfig(
                        cardId = it.cardId,
                        sortOrder = it.sortOrder,
                        tone = it.tone,
                        title = it.title,
                        subtitle = it.subtitle,
                        enabled = it.enabled,
                        comingSoon = it.comingSoon,
                        expectedOnlineAt = it.expectedOnlineAt,
                    )
                },
            )
            // Returning here skips the seed fallback, so an empty successful response leaves an
            // empty cache.
            return
        }
        // 远端失败：缓存空时回退 seed，缓存非空时沿用缓存。
        if (cache.read().isNullOrEmpty()) cache.write(DEFAULT_SEED)
    }

    companion object {
        // 仅当远端失败且缓存为空时使用。
        val DEFAULT_SEED = listOf(
            HomeCardConfig("buddy", 1, "Primary", "找搭子", "1:1 智能匹配", true, comingSoon = false, expectedOnlineAt = null),
            HomeCardConfig("team", 2, "Secondary", "组队活动", "多人一起玩", true, comingSoon = false, expectedOnlineAt = null),
            HomeCardConfig("venue", 3, "CoolTint", "找场地", "运动场地", true, comingSoon = false, expectedOnlineAt = null),
            HomeCardConfig("coach", 4, "WarmTint", "找教练", "私教预约", true, comingSoon = false, expectedOnlineAt = null),
        )
    }
}
