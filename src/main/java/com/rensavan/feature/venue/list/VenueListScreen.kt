/*
 * Renders the venue-finding list screen in Compose. VenueListScreen collects the view model's ui
 * state, and on entering the screen it records the incoming sport before starting a load. It then
 * shows either a coming-soon screen or a scrolling column. The column has a fixed header and
 * filter rows, then either a spinner, an error block, an empty block or one VenueCard per venue.
 * The sport and budget tables pair filter keys and price bounds with their display labels.
 */
package com.rensavan.feature.venue.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.statusBarsPadding
import coil3.compose.AsyncImage
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbCard
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.ui.LoadOnEnterEffect
import com.rensavan.feature.shell.coming.ComingSoonScreen
import com.rensavan.feature.venue.api.dto.VenueDto
import org.koin.compose.viewmodel.koinViewModel

// Sport type key (null = all) to display label.
internal val VENUE_SPORT_FILTERS: List<Pair<String?, String>> = listOf(
    null to "全部",
    "BASKETBALL" to "篮球",
    "BADMINTON" to "羽毛球",
    "TENNIS" to "网球",
    "SWIMMING" to "游泳",
    "FITNESS" to "健身",
    "PINGPONG" to "乒乓球",
    "FOOTBALL" to "足球",
    "VOLLEYBALL" to "排球",
    "YOGA" to "瑜伽",
    "RUNNING" to "跑步",
    "CYCLING" to "骑行",
    "HIKING" to "徒步",
)

// Price bounds are in fen (1/100 yuan).
internal val VENUE_BUDGET_PRESETS: List<BudgetPreset> = listOf(
    BudgetPreset("不限", null, null, null),
    BudgetPreset("免费", "PUBLIC_FREE", null, null),
    BudgetPreset("¥50以下", null, null, 5000),
    BudgetPreset("¥50–100", null, 5000, 10000),
    BudgetPreset("¥100–200", null, 10000, 20000),
    BudgetPreset("¥200以上", null, 20000, null),
)

/**
 * Integer division drops the fen remainder rather than rounding, so 5050 and 9999 fen give
 * "¥50–99/小时".
 */
fun formatVenuePriceRange(priceMinFen: Int, priceMaxFen: Int): String =
    "¥${priceMinFen / 100}–${priceMaxFen / 100}/小时"

@Composable
fun VenueListScreen(onOpenDetail: (String) -> Unit, sport: String? = null, model: VenueListViewModel = koinViewModel()) {
    val ui by model.ui.collectAsState()
    LoadOnEnterEffect {
        // applyInitialSport runs before load, so any sport it records is already set when the load
        // starts.
        model.applyInitialSport(sport)
        model.load()
    }
    // The early return skips the whole list, but the load above has already been requested.
    if (ui.featureOff) {
        ComingSoonScreen(
            title = "找场地即将开放",
            subtitle = "附近运动场地与场馆一站找齐，约好就来。",
        )
        return
    }
    // statusBarsPadding keeps the list below the system status bar.
    Box(Modifier.fillMaxSize().statusBarsPadding(), contentAlignment = Alignment.TopStart) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(SbSpacingGenerated.lg),
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
    ) {
        // The header and both filter rows are always the first three items, even while loading or
        // failing, so filters stay usable.
        item { venueListHeader() }
        item { venueListFilters(ui, model) }
        item { venueListSportFilters(ui, model) }

        when {
            // The order of these branches matters: loading and error replace the list only when no
            // venues are held. For example, a refresh that fails while 10 venues are loaded still
            // shows the 10 cards.
            ui.loading && ui.venues.isEmpty() -> item { venueListLoading() }
            ui.error != null && ui.venues.isEmpty() -> item { venueListError(model, ui) }
            // With no venues, no loading and no error, the empty block shows. Otherwise cards are
            // keyed by venue id, so ids must be unique, because LazyColumn rejects duplicate keys.
            ui.venues.isEmpty() -> item { venueListEmpty(ui) }
            else -> items(ui.venues, key = { it.id }) { venue ->
                VenueCard(venue, onClick = { onOpenDetail(venue.id) })
            }
        }
    }
    }
}

/** 列表头：页面标题。 */
@Composable
private fun venueListHeader() {
    Text("找场地", color = SbColors.Neutral.ink, style = SbTypeGenerated.headlineMd)
}

/** 首次加载中：列表上半区居中的进度圈。 */
@Composable
private fun LazyItemScope.venueListLoading() {
    Box(Modifier.fillParentMaxWidth().fillParentMaxHeight(0.5f), Alignment.Center) {
        CircularProgressIndicator(color = SbColors.Brand.primary)
    }
}

/**
 * The card grows a 120dp cropped cover image only for venues with a cover, so cards differ in
 * height. Sport types scroll sideways in their own row.
 */
@Composable
internal fun VenueCard(venue: VenueDto, onClick: () -> Unit, modifier: Modifier = Modifier) {
    SbCard(modifier.fillMaxWidth(), onClick) {
        Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm)) {
            if (!venue.coverUrl.isNullOrBlank()) {
                AsyncImage(
                    model = venue.coverUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(120.dp)
                        .clip(RoundedCornerShape(SbRadiusGenerated.sm)),
                    contentScale = ContentScale.Crop,
                )
            }
            Text(venue.name, color = SbColors.Neutral.ink, style = SbTypeGenerated.titleMd)
            if (venue.sportTypes.isNotEmpty()) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
                    // Sport types appear as the raw strings from the DTO, not mapped to the labels
                    // in VENUE_SPORT_FILTERS.
                    items(venue.sportTypes) { sportType ->
                        Text(sportType)
                    }
                }
            }
            VenuePriceLine(venue)
            Text(venue.address, color = SbColors.Neutral.ink2, style = SbTypeGenerated.bodyMd)
        }
    }
}
