/*
 * Renders the list item shown when a search has no results: a centred column holding an empty
 * state and a secondary button beneath it. The empty state's title includes the current query,
 * which is read from the shared UI state each time the item composes. The empty state's action
 * calls onIntentBuddy with null, so no sport is passed along.
 */
package com.rensavan.feature.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.feature.match.data.model.SportType

/** List item content shown when a search finds nothing: an empty state plus a button to the square. */
internal class EmptyResultItem(
    val onIntentBuddy: (SportType?) -> Unit,
    val onOpenSquare: () -> Unit,
    val stateDelegate: State<SearchUiState>,
) {
    /**
     * Because invoke is an operator, the instance can be called directly inside a lazy list item
     * with that item's scope.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Vertical padding uses the small spacing token and the medium token separates the empty
        // state from the button. The button uses the Secondary variant, so it appears alongside
        // the empty state's own action rather than replacing it.
        Column(modifier = Modifier.fillMaxWidth().padding(vertical = SbSpacingGenerated.sm), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md), content = { SbEmptyState(title = "没搜到「" + stateDelegate.value.query + "」相关内容", body = "换个词试试，或者直接看看附近有谁在运动", actionLabel = "去找搭子", onAction = { onIntentBuddy(null) }); SbButton(text = "逛广场", onClick = onOpenSquare, variant = SbButtonVariant.Secondary) })
    }

}
