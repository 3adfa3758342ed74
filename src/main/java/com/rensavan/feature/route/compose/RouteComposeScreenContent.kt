/*
 * Renders the collapsible bottom edit panel of the route composer: a header row always shows the
 * waypoint count and formatted distance and calls onToggle when tapped, while the editing form is
 * composed only when expanded is true. The panel keeps no state of its own. It reads every value
 * from ui and sends each edit to vm, so changes only appear once the caller recomposes with an
 * updated RouteComposeUiState. Expansion, cover picking and upload progress are likewise owned by
 * the caller.
 */
package com.rensavan.feature.route.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbSegmentedControl
import com.rensavan.design.component.SbTextField
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.match.ui.SportCategoryPicker
import com.rensavan.feature.route.data.model.ROUTE_SPORT_NAMES
import com.rensavan.feature.route.data.model.RouteSportType
import com.rensavan.feature.route.map.RoutePlanner

/** 可展开、收起的底部编辑面板。 */
@Composable
internal fun BottomEditPanel(
    expanded: Boolean,
    onToggle: () -> Unit,
    ui: RouteComposeUiState,
    vm: RouteComposeViewModel,
    planner: RoutePlanner,
    pickCover: () -> Unit,
    uploadingCover: Boolean,
) {
    Column(Modifier.fillMaxWidth()) {
        // 展开/收起把手：一直可点
        Row(
            Modifier
                .fillMaxWidth()
                .clickable { onToggle() }
                .padding(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the summary all leftover width, which pushes the toggle label and
            // arrow to the right edge; with 3 waypoints it reads "途经点 3 个 · " followed by
            // formatDistance(ui.distanceM).
            Text(
                "途经点 ${ui.waypoints.size} 个 · ${formatDistance(ui.distanceM)}",
                modifier = Modifier.weight(1f),
                color = SbColors.Neutral.ink, style = SbTypeGenerated.labelMd,
            )
            Text(if (expanded) "收起" else "展开", color = SbColors.Brand.primary, style = SbTypeGenerated.labelMd)
            // The arrow points down while expanded and up while collapsed; the second argument is
            // the accessibility content description.
            Icon(
                if (expanded) Icons.Filled.KeyboardArrowDown else Icons.Filled.KeyboardArrowUp,
                if (expanded) "收起编辑" else "展开编辑",
                tint = SbColors.Brand.primary,
            )
        }

        // When collapsed, the form leaves composition entirely, so its rememberScrollState is
        // discarded and reopening starts scrolled to the top.
        if (expanded) {
            // The height is capped at 380dp, and anything taller scrolls inside this column.
            Column(
                Modifier
                    .fillMaxWidth()
                    .heightIn(max = 380.dp)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = SbSpacingGenerated.lg)
                    .padding(bottom = SbSpacingGenerated.lg),
                verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
            ) {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Undo and clear are both disabled while ui.waypoints is empty, so
                    // vm.removeLastWaypoint and vm.clear are only triggered with at least one
                    // waypoint.
                    TextButton(onClick = { vm.removeLastWaypoint() }, enabled = ui.waypoints.isNotEmpty()) {
                        Text("撤销")
                    }
                    TextButton(onClick = { vm.clear() }, enabled = ui.waypoints.isNotEmpty()) {
                        Text("清空", color = SbColors.Semantic.danger)
                    }
                }

                Text("路线名称 *", color = SbColors.Neutral.ink2, style = SbTypeGenerated.labelMd)
                // An edit longer than 60 characters is dropped rather than truncated: with a
                // 58-character name, pasting 5 more gives 63, nothing is sent to vm, and the name
                // stays at 58.
                SbTextField(
                    value = ui.name, onValueChange = { if (it.length <= 60) vm.setName(it) },
                    modifier = Modifier.fillMaxWidth(), placeholder = "1-60 字，简洁描述路线特色",
                    maxLength = 60,
                )

                Text("运动类型 *", color = SbColors.Neutral.ink2, style = SbTypeGenerated.labelMd)
                // Selection matches by enum name. Only picked sports whose name is in
                // ROUTE_SPORT_NAMES are converted with RouteSportType.valueOf and passed to vm
                // with planner; any other choice is ignored and the selection does not change.
                SportCategoryPicker(
                    isSelected = { it.name == ui.sport?.name },
                    onSport = { legacy -> if (legacy.name in ROUTE_SPORT_NAMES) vm.setSport(RouteSportType.valueOf(legacy.name), planner) },
                    false,
                    modifier = Modifier.fillMaxWidth().height(260.dp),
                )

                Text("难度", color = SbColors.Neutral.ink2, style = SbTypeGenerated.labelMd)
                // ui.difficultyIndex selects one of the three labels by position, and a tap sends
                // the tapped index to vm.setDifficulty.
                SbSegmentedControl(
                    options = listOf("入门", "进阶", "高难"),
                    selectedIndex = ui.difficultyIndex,
                    onSelect = { vm.setDifficulty(it) },
                    modifier = Modifier.fillMaxWidth(),
                )

                Text("封面图片（选填）", color = SbColors.Neutral.ink2, style = SbTypeGenerated.labelMd)
                // CoverRow receives the current cover URL and the upload flag; tapping it calls
                // pickCover.
                CoverRow(ui.coverUrl, uploadingCover, onClick = pickCover)

                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically) {
                    Column {
                        Text("公开路线", color = SbColors.Neutral.ink, style = SbTypeGenerated.bodyMd)
                        Text("开启后他人可发现此路线", color = SbColors.Neutral.ink3, style = SbTypeGenerated.labelSm)
                    }
                    // The checked track uses the brand primary color at 30% alpha, while the thumb
                    // uses it at full strength.
                    Switch(
                        checked = ui.visibilityPublic, onCheckedChange = { vm.setVisibility(it) },
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = SbColors.Brand.primary,
                            checkedTrackColor = SbColors.Brand.primary.copy(alpha = 0.3f),
                        ),
                    )
                }

                // The error appears only when ui.error is non-null. Because it sits at the end of
                // the scrolling form, it is hidden while collapsed and may need scrolling to see.
                ui.error?.let { Text(it, color = SbColors.Semantic.danger, style = SbTypeGenerated.labelSm) }
            }
        }
    }
}
