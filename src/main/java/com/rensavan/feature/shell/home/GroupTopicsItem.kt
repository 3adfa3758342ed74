/*
 * Lazy-list item that shows the group topics section, passing onOpenGroups on as its onOpenGroup
 * callback.
 */
package com.rensavan.feature.shell.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.GroupTopicsItem(onOpenGroups: () -> Unit) {
    GroupTopicsSection(onOpenGroup = onOpenGroups)
}
