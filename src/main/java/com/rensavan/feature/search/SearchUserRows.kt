/*
 * Lists each user from a search response as a circular-avatar row, with a subtitle built from
 * gender and distance.
 */
package com.rensavan.feature.search

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.rensavan.feature.search.data.SearchResponseDto

@Composable
internal fun SearchUserRows(
    result: SearchResponseDto,
    onOpenProfile: (userId: String) -> Unit,
) {
    // A null nickname falls back to a fixed placeholder title. Each click lambda is remembered by
    // callback and user.
    result.users.forEach { u ->
        SearchResultRow(
            title = u.nickname ?: "运动搭子",
            subtitle = buddySubtitle(u.gender, u.distanceM),
            avatarUrl = u.avatarUrl,
            circular = true,
            onClick =
                remember(onOpenProfile, u) {
                    { onOpenProfile(u.userId) }
                },
        )
    }
}
