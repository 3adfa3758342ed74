/*
 * Shows the venue seller's earnings page. It reads the view model's UI state, asks it to load
 * once, and then shows one of four views: a coming-soon screen when the feature is off, a spinner,
 * the error text, or the earnings list.
 */
package com.rensavan.feature.profile.seller.earnings

import androidx.compose.foundation.layout.Box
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

/** 场馆卖家中心・收入明细：主体交给 [EarningsBody] 渲染。 */
@Composable
fun VenueEarningsScreen(
    onBack: () -> Unit,
    model: VenueEarningsViewModel = koinViewModel(),
) {
    val ui by model.ui.collectAsState()
    // Keyed on Unit, so load runs once each time this screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { model.load() }

    // Checked before loading and error, so a disabled feature hides both.
    if (ui.featureOff) {
        ComingSoonScreen("收入明细即将开放", "场馆订单收入与打款状态，一目了然。")
        return
    }

    SbScreenScaffold(topBar = {
        SbTopBar("我的收入", action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, onBack, "返回"))
    }, containerColor = SbColors.Neutral.background) { pad ->
        when {
            // Loading is checked first, so if loading and an error are both set, the spinner is
            // shown.
            ui.loading -> Box(Modifier.fillMaxSize().padding(pad), Alignment.Center) { CircularProgressIndicator() }
            ui.error != null -> Box(Modifier.fillMaxSize().padding(pad), Alignment.Center) {
                Text(ui.error!!, color = SbColors.Semantic.danger, style = SbTypeGenerated.bodyMd)
            }
            else -> EarningsBody(ui, model::loadMore, pad)
        }
    }
}
