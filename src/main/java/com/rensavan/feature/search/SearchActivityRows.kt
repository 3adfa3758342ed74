/*
 * Lists each activity from a search response as a square-image row, with a subtitle built from its
 * start time, signup count and capacity.
 */
package com.rensavan.feature.search

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.rensavan.feature.search.data.SearchResponseDto

@Composable
internal fun SearchActivityRows(
    result: SearchResponseDto,
    onOpenActivity: (activityId: String) -> Unit,
) {
    // Each click lambda is remembered by callback and activity, so it is rebuilt only when one of
    // them changes.
    result.activities.forEach { a ->
        SearchResultRow(
            title = a.title,
            subtitle = activitySubtitle(a.startAt, a.signupCount, a.capacity),
            avatarUrl = a.coverUrl,
            circular = false,
            onClick =
                remember(onOpenActivity, a) {
                    { onOpenActivity(a.activityId) }
                },
        )
    }
}
