package com.rensavan.feature.common.city

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Section header showing the initial of [group].
 */
private class GroupHeaderContent(
    private val group: CityGroup,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Title is the group's initial as text; groups with the same initial get identical
        // headers.
        SectionHeader(title = group.initial.toString())
    }
}
