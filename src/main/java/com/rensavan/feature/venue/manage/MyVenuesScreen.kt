/*
 * Shows the signed-in user's venues as a list of cards and sends each card's buttons to editing or
 * operating screens for that venue. MyVenuesScreen reads its state from MyVenuesViewModel (taken
 * from Koin by default) and picks one body: a coming-soon page, a spinner, an error with retry, an
 * empty hint, or the list. Each card gets the venue id baked into its callbacks, so MyVenueCard
 * and VenueStatusChip only render and forward clicks. The default operating callbacks build routes
 * under "venues/{id}/operate/…", while the dynamic-post route uses "venue/dynamic/compose/{id}";
 * the top bar's plus icon calls onCompose(null) to publish a new venue.
 */
package com.rensavan.feature.venue.manage

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.HourglassEmpty
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbCard
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbError
import com.rensavan.design.component.SbLoading
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.common.ui.LoadOnEnterEffect
import com.rensavan.feature.shell.coming.ComingSoonScreen
import com.rensavan.feature.venue.venueSportLabel
import com.rensavan.feature.venue.api.dto.VenueDto
import com.rensavan.feature.venue.list.formatVenuePriceRange
import org.koin.compose.viewmodel.koinViewModel

/** 我的场馆。 */
@Composable
fun MyVenuesScreen(
    navController: NavController,
    /** 编辑对应场馆；null = 发布新场馆。 */
    onCompose: (venueId: String?) -> Unit,
    onCourts: (venueId: String) -> Unit = { navController.navigate("venues/$it/operate/courts") },
    onPricing: (venueId: String) -> Unit = { navController.navigate("venues/$it/operate/pricing") },
    onGrid: (venueId: String) -> Unit = { navController.navigate("venues/$it/operate/grid") },
    onDynamic: (venueId: String) -> Unit = { navController.navigate("venue/dynamic/compose/$it") },
    showBack: Boolean = true,
    model: MyVenuesViewModel = koinViewModel(),
) {
    // Collecting the view model's state flow makes the screen recompose whenever a new state is
    // emitted.
    val s by model.ui.collectAsState()
    // Loading is triggered through the shared enter effect, and the error branch below calls the
    // same load() to retry.
    LoadOnEnterEffect { model.load() }

    // The feature flag is checked before anything else and returns early, so while it is set the
    // user sees neither the top bar nor the add button.
    if (s.featureOff) {
        ComingSoonScreen("找场地即将开放", "场馆入驻功能正在内测，敬请期待。")
        return
    }

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "我的场馆",
                action = if (showBack) IconAction(Icons.AutoMirrored.Filled.ArrowBack, { navController.popBackStackSafely() }, "返回") else null,
                trailing = listOf(IconAction(Icons.Filled.Add, { onCompose(null) }, "发布场馆")),
            )
        },
        containerColor = SbColors.Neutral.background,
    ) {
        Box(modifier = Modifier.fillMaxSize().padding(SbSpacingGenerated.lg)) {
            // The branches are tried in order, so loading wins over an error, and an error wins
            // over an empty or filled list; any venues already in the state stay hidden while
            // loading is true.
            when {
                s.loading -> SbLoading(modifier = Modifier.align(Alignment.Center))
                s.error != null -> SbError(message = s.error!!, onRetry = { model.load() })
                // The empty state appears only when loading is done and no error is set.
                s.venues.isEmpty() -> SbEmptyState("还没有场馆", "点右上角「+」发布第一家场馆，经审核通过后即可管理场地")
                else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md), modifier = Modifier.fillMaxSize()) {
                    // Keying items by venue id lets Compose keep each row's state when the list
                    // changes; Compose requires these keys to be unique within the list.
                    items(s.venues, key = { it.id }) { v ->
                        MyVenueCard(
                            v,
                            onEdit = { onCompose(v.id) },
                            onCourts = { onCourts(v.id) },
                            onPricing = { onPricing(v.id) },
                            onGrid = { onGrid(v.id) },
                            onDynamic = { onDynamic(v.id) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Renders one venue with its name, status, sports, price range, address and five action buttons;
 * every callback already carries the venue id from the caller.
 */
@Composable
private fun MyVenueCard(
    dto: VenueDto,
    onEdit: () -> Unit,
    onCourts: () -> Unit,
    onPricing: () -> Unit,
    onGrid: () -> Unit,
    onDynamic: () -> Unit,
    modifier: Modifier = Modifier,
) {
    SbCard(modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text(dto.name, style = SbTypeGenerated.titleMd, color = SbColors.Neutral.ink, modifier = Modifier.weight(1f))
                VenueStatusChip(dto.status)
            }
            // The sport row is dropped entirely when the list is empty, and at most three labels
            // are shown, so a venue with five sports shows only its first three.
            if (dto.sportTypes.isNotEmpty()) {
                Row(horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
                    dto.sportTypes.take(3).forEach { Text(venueSportLabel(it), style = SbTypeGenerated.labelSm, color = SbColors.Neutral.ink3) }
                }
            }
            // Prices are passed as the raw Fen fields, and formatVenuePriceRange turns the minimum
            // and maximum into the displayed text.
            Text(formatVenuePriceRange(dto.priceMinFen, dto.priceMaxFen), style = SbTypeGenerated.bodyMd, color = SbColors.Brand.primary)
            Text(dto.address, style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink2)
            // 两两并排：编辑 / 场地；定价 / 场次；动态独占一行
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm), verticalAlignment = Alignment.Top) {
                // Giving both buttons weight 1f splits the row into two equal halves whatever the
                // label lengths.
                SbButton("编辑", onEdit, modifier = Modifier.weight(1f))
                SbButton("场地管理", onCourts, modifier = Modifier.weight(1f))
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm), verticalAlignment = Alignment.Top) {
                SbButton("价格规则", onPricing, modifier = Modifier.weight(1f))
                SbButton("场次管理", onGrid, modifier = Modifier.weight(1f))
            }
            // 发布场馆动态
            SbButton("发布动态", onDynamic, modifier = Modifier.fillMaxWidth(), variant = SbButtonVariant.Secondary)
        }
    }
}

/**
 * Shows a small coloured icon plus a label for a venue status string.
 */
@Composable
private fun VenueStatusChip(status: String) {
    val label = venueStatusLabel(status)
    // The match is on exact strings: "APPROVED" is green with a check, "REJECTED" and "SUSPENDED"
    // share the danger colour and a cross, and every other value falls through to the brand colour
    // with an hourglass.
    val (tint, icon) = when (status) {
        "APPROVED" -> SbColors.Semantic.success to Icons.Filled.CheckCircle
        "REJECTED", "SUSPENDED" -> SbColors.Semantic.danger to Icons.Filled.Close
        else -> SbColors.Brand.primary to Icons.Outlined.HourglassEmpty
    }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(2.dp)) {
        // The icon has no content description because the label next to it already carries the
        // status text.
        Icon(icon, contentDescription = null, modifier = Modifier.size(14.dp), tint = tint)
        Text(label, style = SbTypeGenerated.labelSm, color = tint)
    }
}
