/*
 * Lists each coach from a search response as a circular-avatar row, with a subtitle built from
 * sport, average rating and review count.
 */
package com.rensavan.feature.search

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.rensavan.feature.search.data.SearchResponseDto

@Composable
internal fun SearchCoachRows(
    result: SearchResponseDto,
    onOpenCoach: (coachId: String) -> Unit,
) {
    // A null nickname falls back to a fixed title. Only a tier exactly equal to "GOLD" gets a
    // trailing label; any other tier passes null.
    result.coaches.forEach { c ->
        SearchResultRow(
            title = c.nickname ?: "教练",
            subtitle = coachSubtitle(c.sportLabel, c.avgRating, c.reviewCount),
            avatarUrl = c.avatarUrl,
            circular = true,
            trailingLabel = if (c.tier == "GOLD") "金牌" else null,
            onClick =
                remember(onOpenCoach, c) {
                    { onOpenCoach(c.coachId) }
                },
        )
    }
}
