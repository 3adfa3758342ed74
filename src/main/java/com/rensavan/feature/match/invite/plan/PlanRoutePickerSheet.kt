/*
 * Loads the user's own and favourite routes from RouteRepository once, merges them into one list,
 * and shows it in a bottom sheet for picking a route. Three pieces of local state drive the UI:
 * the loading flag, a feature-off flag, and the filtered route list. The effect fills them in, and
 * the `when` block renders the first matching case. Tapping a row passes the route's id and name
 * to onPick as a PlanRouteSel.
 */
package com.rensavan.feature.match.invite.plan

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbBottomSheet
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.route.api.dto.RouteSummaryDto
import com.rensavan.feature.route.data.RouteRepository
import org.koin.compose.koinInject

@Composable
fun PlanRoutePickerSheet(
    type: SportType?,
    onDismiss: () -> Unit,
    onPick: (PlanRouteSel) -> Unit,
    repository: RouteRepository = koinInject(),
) {
    // Starts true so the spinner shows until the effect has finished both repository calls.
    var loading by remember { mutableStateOf(true) }
    var featureOff by remember { mutableStateOf(false) }
    var routes by remember { mutableStateOf<List<RouteSummaryDto>>(emptyList()) }

    // Keyed on Unit, so this runs once while the sheet stays composed; a later change of `type`
    // does not reload.
    LaunchedEffect(Unit) {
        val mine = repository.listMine()
        val favs = repository.listFavorites()
        // If only one call fails, getOrNull gives null for it, orEmpty turns that into an empty
        // list, and the other list is used alone.
        if (mine.isFailure && favs.isFailure) {
            // The code comes from the own-routes error first and falls back to the favourites
            // error.
            val code = ((mine.exceptionOrNull() as? SbErrorException)?.error?.code)
                ?: ((favs.exceptionOrNull() as? SbErrorException)?.error?.code)
            // Any other code, or a non-SbErrorException, leaves featureOff false with routes still
            // empty, so the sheet shows the no-routes empty state.
            featureOff = code == "FEATURE_DISABLED"
        } else {
            // Merge own and favourite routes, drop duplicates and private ones
            val all = (mine.getOrNull().orEmpty() + favs.getOrNull().orEmpty())
                .distinctBy { it.id }
                .filter { it.visibility != "PRIVATE" }
            // The enum is compared by its name against the DTO's sportType string.
            routes = if (type != null) all.filter { it.sportType == type.name } else all
        }
        // Set after either branch, so the spinner always gives way to a result.
        loading = false
    }

    SbBottomSheet(onDismiss = onDismiss) {
        Column(Modifier.fillMaxWidth().padding(SbSpacingGenerated.lg)) {
            Text("选择路线", style = SbTypeGenerated.titleMd, color = SbColors.Neutral.ink)
            // Loading is checked before featureOff, and featureOff before an empty list.
            when {
                loading -> Box(Modifier.fillMaxWidth().padding(SbSpacingGenerated.xxl), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = SbColors.Brand.primary)
                }
                featureOff -> SbEmptyState(title = "路线功能即将开放")
                routes.isEmpty() -> SbEmptyState(title = "暂无可用的公开路线")
                else -> LazyColumn(Modifier.fillMaxWidth().height(360.dp)) {
                    // The ids are unique because of distinctBy above; LazyColumn requires unique
                    // keys.
                    items(routes, key = { it.id }) { r ->
                        Column(
                            Modifier.fillMaxWidth()
                                .clickable { onPick(PlanRouteSel(r.id, r.name)) }
                                .padding(vertical = SbSpacingGenerated.md),
                        ) {
                            Text(r.name, style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink)
                            Text("${r.distanceM / 1000}km", style = SbTypeGenerated.labelSm, color = SbColors.Neutral.ink3)
                        }
                        HorizontalDivider(color = SbColors.Neutral.divider)
                    }
                }
            }
        }
    }
}
