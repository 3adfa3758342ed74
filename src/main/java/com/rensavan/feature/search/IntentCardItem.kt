/*
 * Renders the intent card list item for one recognised sport. The query is read from the shared UI
 * state at composition, and the three intent callbacks are forwarded unchanged.
 */
package com.rensavan.feature.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.rensavan.feature.match.data.model.SportType

/** List item content showing the intent card for the recognised sport and the current query. */
internal class IntentCardItem(
    val sport: SportType,
    val vm: SearchViewModel,
    val onIntentBuddy: (SportType?) -> Unit,
    val onIntentVenue: (SportType) -> Unit,
    val onIntentActivity: (SportType) -> Unit,
    val stateDelegate: State<SearchUiState>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // remember keyed on vm returns the same onSubmit reference across recompositions until vm
        // changes.
        IntentCard(sport, stateDelegate.value.query, remember(vm, { vm::onSubmit }), onIntentBuddy, onIntentVenue, onIntentActivity)
    }

}
