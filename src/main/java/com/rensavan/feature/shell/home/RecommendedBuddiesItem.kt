/*
 * Lazy-list item for recommended buddies. It reads the buddies State and passes its value to the
 * section, with the match, publish and profile callbacks renamed to the section's parameter names.
 */
package com.rensavan.feature.shell.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun LazyItemScope.RecommendedBuddiesItem(
    onOpenMatch: () -> Unit,
    onPublishDynamic: () -> Unit,
    onOpenProfile: (String) -> Unit,
    buddies: State<HomeSectionState<BuddyItem>>,
) {
    RecommendedBuddiesSection(
        state = buddies.value,
        onFindMatch = onOpenMatch,
        onPostMoment = onPublishDynamic,
        onOpenProfile = onOpenProfile,
    )
}
