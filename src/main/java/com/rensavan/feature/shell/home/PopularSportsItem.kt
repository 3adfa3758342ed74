/*
 * Lazy-list item for popular sports. It maps onOpenMatch to the section's see-all action and
 * onOpenMatchCategory to a tap on one sport category.
 */
package com.rensavan.feature.shell.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.rensavan.feature.match.data.model.SportCategory

@Composable
internal fun LazyItemScope.PopularSportsItem(
    onOpenMatch: () -> Unit,
    onOpenMatchCategory: (SportCategory) -> Unit,
) {
    PopularSportsSection(
        onSeeAll = onOpenMatch,
        onSportClick = onOpenMatchCategory,
    )
}
