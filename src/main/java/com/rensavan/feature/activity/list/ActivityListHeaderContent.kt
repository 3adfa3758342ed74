/*
 * Renders the top of the activity list as three stacked rows: a title bar whose back,
 * route-library and publish actions call the caller's lambdas, a ruled band showing a week label
 * and the city, and a horizontally scrolling filter chip row. The chips read `ui.chip` to decide
 * which is highlighted and report taps only through `model.selectChip`. The highlight therefore
 * follows whatever chip state the view model publishes. As an extension on `LazyItemScope`, it can
 * only be called from inside a lazy list item.
 */
package com.rensavan.feature.activity.list

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.rensavan.feature.activity.paid.RaceDates
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceIcons
import com.rensavan.feature.activity.race.RaceKick
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceSquareButton
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.lineBottom
import com.rensavan.feature.activity.race.lineTop
import com.rensavan.feature.activity.ui.sportCategoryLabel

// "Team Activities" header (back, routes, publish), race week band and chip row.
@Composable
internal fun LazyItemScope.ActivityListHeader(
    onBack: () -> Unit,
    onRoutes: () -> Unit,
    onCompose: () -> Unit,
    now: MutableLongState,
    city: String?,
    ui: ActivityListUiState,
    model: ActivityListViewModel,
) {
    // One inset is shared so all three rows line up on the same start and end edges.
    val pad = RaceDims.page
    Row(
        Modifier.fillMaxWidth().statusBarsPadding().padding(start = pad, top = 8.dp, end = pad),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Bottom,
    ) {
        Icon(RaceIcons.back, "返回", Modifier.size(20.dp).clickable(onClick = onBack), RaceColors.ink)
        Spacer(Modifier.width(8.dp))
        // `weight(1f)` gives the title all leftover width, pushing the route and publish actions
        // to the end.
        RaceLabel(
            "组队活动", Modifier.weight(1f), RaceColors.ink,
            style = RaceText.heavy(32f, letterEm = -0.03f, lh = 1f),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
            RaceLabel("路线库", Modifier.clickable(onClick = onRoutes), RaceColors.ink, style = RaceText.sans(14f, FontWeight.Bold))
            RaceSquareButton("发布", RaceIcons.plusBold, onCompose)
        }
    }
    // Each vertical padding is 8.dp plus `RaceDims.hairline`, the same thickness passed to
    // `lineTop`.
    Row(
        Modifier.padding(start = pad, top = 14.dp, end = pad).fillMaxWidth()
            .lineTop(thick = RaceDims.hairline, color = RaceColors.ink)
            .lineBottom()
            .padding(top = 8.dp + RaceDims.hairline, bottom = 8.dp + RaceDims.hairline),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // Reading `now.value` here means the week label recomposes whenever the shared time state
        // changes.
        RaceKick(RaceDates.weekLabel(now.value))
        // A null city becomes an empty kick, so the row keeps two children for `SpaceBetween`.
        RaceKick(city.orEmpty())
    }
    // `selCode` is non-null only while a sport chip is selected.
    val selCode = (ui.chip as? ListChip.Sport)?.code
    val chips = buildList {
        // A selected sport missing from `BASE_SPORT_CHIPS` is put first, so the active filter
        // stays visible. If the base list has five entries, this gives six chips; a sport already
        // in the list is not added twice.
        if (selCode != null && BASE_SPORT_CHIPS.none { it.first == selCode }) {
            add(selCode to sportCategoryLabel(selCode))
        }
        addAll(BASE_SPORT_CHIPS)
    }
    Row(
        Modifier.horizontalScroll(rememberScrollState())
            .padding(start = pad, top = 12.dp, end = pad, bottom = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The fixed filters come before the sport chips, and each is highlighted when it equals
        // `ui.chip`.
        ListChipView("全部", ui.chip == ListChip.All) { model.selectChip(ListChip.All) }
        ListChipView("本周末", ui.chip == ListChip.Weekend) { model.selectChip(ListChip.Weekend) }
        ListChipView("免费", ui.chip == ListChip.Free) { model.selectChip(ListChip.Free) }
        ListChipView("收费", ui.chip == ListChip.Paid) { model.selectChip(ListChip.Paid) }
        chips.forEach { (code, label) ->
            ListChipView(label, ui.chip == ListChip.Sport(code)) {
                model.selectChip(ListChip.Sport(code))
            }
        }
    }

}
