/*
 * Shows the coach's earnings from the view model's state flow and starts one load on entry. A
 * feature-off state replaces the whole screen with a placeholder. Otherwise the scaffold shows a
 * spinner, an error message or the earnings body, checked in that order, and the body asks the
 * view model for more pages through loadMore.
 */
package com.rensavan.feature.profile.seller.earnings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.shell.coming.ComingSoonScreen
import org.koin.compose.viewmodel.koinViewModel

/**
 * Coach's own earnings — the ledger of training-class payouts. When the state reports the
 * feature off we show a "即将开放" placeholder instead of an empty list.
 */
@Composable
fun CoachEarningsScreen(
    onBack: () -> Unit,
    model: CoachEarningsViewModel = koinViewModel(),
) {
    val state by model.ui.collectAsState()
    // Keyed on Unit, so load() runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { model.load() }

    // Checked before loading and error, so a feature-off state hides both even if they are set.
    if (state.featureOff) {
        ComingSoonScreen("收入明细即将开放", "教练课程收入与打款状态，一目了然。")
        // Returning here skips the scaffold, so this screen's top bar and its back action are not
        // composed.
        return
    }

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "我的收入",
                action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, onBack, "返回"),
            )
        },
        containerColor = SbColors.Neutral.background,
    ) { pad ->
        when {
            // Loading wins over error: while loading is true, any earlier error stays hidden.
            state.loading ->
                Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            // The non-null assertion below relies on this check against the same state snapshot.
            state.error != null ->
                Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                    Text(
                        text = state.error!!,
                        color = SbColors.Semantic.danger,
                        style = SbTypeGenerated.bodyMd,
                    )
                }
            else -> EarningsBody(state, { model.loadMore() }, pad)
        }
    }
}
