/*
 * Re-invokes searchScreenContent with the arguments captured from an earlier call, in the
 * (Composer, Int) -> Unit shape that Compose uses for re-running a composable. The changed,
 * changed1 and changed2 values are kept exactly as given and passed back.
 */
package com.rensavan.feature.search

import androidx.compose.runtime.Composer

import com.rensavan.feature.match.data.model.SportType

/** Recomposition callback for the search screen: passes the captured arguments and the composer on. */
class SearchScreenLambda4(
    val onQueryChange: () -> Unit,
    val onSubmit: (String) -> Unit,
    val onVoice: (String) -> Unit,
    val onScan: (String) -> Unit,
    val onRemoveHistory: (String) -> Unit,
    val onClearHistory: (String) -> Unit,
    val onIntentBuddy: (SportType?) -> Unit,
    val onIntentVenue: (SportType) -> Unit,
    val onIntentActivity: (SportType) -> Unit,
    val onResultOpen: (AssistantResult) -> Unit,
    val onOpenSquare: () -> Unit,
    val vm: SearchViewModel,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, updateFlags: Int) {
        // The argument order must match searchScreenContent's parameter list, with the three
        // changed ints placed before composer and updateFlags.
        searchScreenContent(onQueryChange, onSubmit, onVoice, onScan, onRemoveHistory, onClearHistory, onIntentBuddy, onIntentVenue, onIntentActivity, onResultOpen, onOpenSquare, vm, changed, changed1, changed2, composer, updateFlags)
    }
}
