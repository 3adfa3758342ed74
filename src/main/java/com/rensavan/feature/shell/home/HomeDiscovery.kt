/*
 * Builds the home page's buddy and venue teaser sections by searching ever wider distance steps
 * until one returns results. searchBuddies and searchVenues each pick an ordered list of DistStep
 * values and pass it to firstNonEmpty. firstNonEmpty calls the caller's fetch once per step and
 * stops at the first non-empty list. The index of the winning step selects the label for
 * rangeHint, and at most HOME_TEASER_MAX results are mapped through toBuddyItem or toVenueItem.
 * genderLabel and distanceLabel build the " · "-joined meta line on each item.
 */
package com.rensavan.feature.shell.home

import com.rensavan.feature.profile.seller.earnings.fenToYuanLabel
import com.rensavan.feature.route.map.LatLng
import com.rensavan.feature.route.map.haversineM
import com.rensavan.feature.square.data.model.SquareUser
import com.rensavan.feature.venue.api.dto.VenueDto
import com.rensavan.feature.venue.api.dto.isPublicFree

/** 定位不可用时的兜底城市中心坐标 */
internal const val FALLBACK_CITY_LAT = 32.06
internal const val FALLBACK_CITY_LNG = 118.78

/**
 * Caps each Found list at 10 items; any further fetched results are dropped.
 */
private const val HOME_TEASER_MAX = 10

internal fun genderLabel(gender: String?): String = when (gender) {
    "MALE" -> "男"
    "FEMALE" -> "女"
    else -> ""
}

/** 米 → "320m" / "3.2km" */
internal fun distanceLabel(meters: Double?): String? {
    if (meters == null) return null
    // toInt truncates, so 999.9 m gives "999m" rather than "1.0km".
    val m = meters.toInt()
    return if (m < 1000) "${m}m" else {
        // 3200 → (3200/100)%10 = 2, 3200/100/10 = 3
        val frac = (m / 100) % 10
        val whole = m / 100 / 10
        // Drops a zero decimal, so 3000 gives "3km"; 3250 gives "3.2km" because the metres below
        // 100 are truncated, not rounded.
        if (frac == 0) "${whole}km" else "$whole.${frac}km"
    }
}

/** 命中距离档比首档远 → 给"已扩大到 X"提示；首档命中返回 null */
internal fun rangeHint(hitIndex: Int, label: String): String? =
    if (hitIndex <= 0) null else "已扩大到 $label"

internal fun SquareUser.toBuddyItem(showDistance: Boolean = true): BuddyItem {
    val meta = buildList {
        // An unknown gender yields "", which is skipped so the meta line never starts with a
        // separator.
        genderLabel(gender).takeIf { it.isNotEmpty() }?.let(::add)
        if (showDistance) distanceLabel(distanceM?.toDouble())?.let(::add)
    }.joinToString(" · ")
    return BuddyItem(
        userId = userId,
        name = nickname ?: "运动搭子",
        avatarUrl = avatarUrl,
        meta = meta,
    )
}

internal fun VenueDto.toVenueItem(user: LatLng?): VenueItem {
    val meta = listOfNotNull(
        user?.let { u -> distanceLabel(haversineM(u, LatLng(lat, lng))) },
        if (isPublicFree()) "免费" else fenToYuanLabel(priceMinFen.toLong()) + "起",
    ).joinToString(" · ")
    return VenueItem(id, name, coverUrl, meta)
}

/** 按档位依次查询，返回首个非空结果及其档位下标；全部为空时下标为 -1 */
private suspend fun <P, T> firstNonEmpty(
    steps: List<DistStep<P>>,
    fetch: suspend (P) -> List<T>,
): SearchHit<T> {
    steps.forEachIndexed { i, step ->
        val got = fetch(step.param)
        // This non-local return leaves firstNonEmpty at once, so later, wider steps are never
        // fetched.
        if (got.isNotEmpty()) return SearchHit(got, i)
    }
    return SearchHit(emptyList(), -1)
}

/** 搭子搜索梯度：proxyCenter 时只查 5/10 km 两档且不展示距离；
 *  有定位时依次查 5 km / 10 km / 全城；否则只查全城。 */
internal suspend fun searchBuddies(
    hasLocation: Boolean,
    proxyCenter: Boolean = false,
    fetch: suspend (String) -> List<SquareUser>,
): HomeSectionState<BuddyItem> {
    // proxyCenter is checked first and wins over hasLocation; it has no city step, so if both
    // radii are empty the section is Empty.
    val steps = when {
        proxyCenter -> listOf(
            DistStep("5", "5km"), DistStep("10", "10km"),
        )
        hasLocation -> listOf(
            DistStep("5", "5km"), DistStep("10", "10km"), DistStep("city", "全城"),
        )
        else -> listOf(DistStep("city", "全城"))
    }
    // Example: with a location, 5 km returns nothing and 10 km returns three users, so hitIndex is
    // 1 and the hint is "已扩大到 10km".
    val hit = firstNonEmpty(steps) { fetch(it) }
    if (hit.hitIndex < 0) return HomeSectionState.Empty
    return HomeSectionState.Found(
        hit.items.take(HOME_TEASER_MAX).map { it.toBuddyItem(showDistance = !proxyCenter) },
        rangeHint(hit.hitIndex, steps[hit.hitIndex].label),
    )
}

/** 场馆梯度：3 → 10 → 30 km */
internal suspend fun searchVenues(
    user: LatLng?,
    fetch: suspend (Int) -> List<VenueDto>,
): HomeSectionState<VenueItem> {
    // Radii are passed to fetch in metres; the last step is labelled 全城 although it is a 30000 m
    // radius.
    val steps = listOf(
        DistStep(3000, "3km"), DistStep(10000, "10km"), DistStep(30000, "全城"),
    )
    val hit = firstNonEmpty(steps) { fetch(it) }
    if (hit.hitIndex < 0) return HomeSectionState.Empty
    return HomeSectionState.Found(
        hit.items.take(HOME_TEASER_MAX).map { it.toVenueItem(user) },
        rangeHint(hit.hitIndex, steps[hit.hitIndex].label),
    )
}
