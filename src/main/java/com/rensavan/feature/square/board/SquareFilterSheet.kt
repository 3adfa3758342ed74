/*
 * Lets the user edit a draft copy of SquareFilters in a bottom sheet and hands it back only on
 * confirm. SquareFilterSheet seeds four remembered states from current and passes the values plus
 * setter lambdas to SquareFilterSheetContent, which lays out four numbered sections above a pinned
 * summary row; DistanceChip draws each radius choice. Gender travels as a MutableState that
 * GenderOptionRow writes directly, while sport, level and radius change through the setters.
 * onApply receives a fresh SquareFilters built from the draft, and onDismiss receives nothing.
 */
package com.rensavan.feature.square.board

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbBottomSheet
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.RaceTheme
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.common.warm.WarmGradientButton
import com.rensavan.feature.common.warm.WarmLevelBars
import com.rensavan.feature.common.warm.WarmOptionCard
import com.rensavan.feature.common.warm.WarmOptionRow
import com.rensavan.feature.common.warm.WarmStepHeader
import com.rensavan.feature.common.warm.warmCard
import com.rensavan.feature.match.data.model.SkillLevel
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.match.filter.MatchSportPicker
import com.rensavan.feature.square.data.model.SquareFilters

/**
 * 広場フィルター Bottom Sheet。
 */
@Composable
fun SquareFilterSheet(
    current: SquareFilters,
    hasLocation: Boolean,
    onDismiss: () -> Unit,
    onApply: (SquareFilters) -> Unit,
    showCityChip: Boolean = true,
) {
    // remember has no key, so the draft is seeded from current once; a new current arriving while
    // the sheet stays open does not reset it.
    val genderState = remember { mutableStateOf(current.gender) }
    // Read through the delegate when the onApply lambda runs, so the applied gender is the latest
    // value GenderOptionRow wrote.
    val gender by genderState
    var sport by remember { mutableStateOf(current.sport) }
    var level by remember { mutableStateOf(current.level) }
    var radius by remember { mutableStateOf(current.radiusKm) }

    // Sport is kept as an enum name; a name matching no SportType entry maps to null, which the
    // content treats as no sport, so the level cards stay disabled.
    val sportType = sport?.let { name -> SportType.entries.firstOrNull { it.name == name } }

    SbBottomSheet(onDismiss = onDismiss, containerColor = WarmColors.page) {
        RaceTheme {
            // setSport also clears level, since a level chosen for one sport should not carry over
            // to another; onApply builds SquareFilters from the draft values at the moment of the
            // tap.
            SquareFilterSheetContent(
                onDismiss = onDismiss,
                sportType = sportType,
                hasLocation = hasLocation,
                genderState = genderState,
                sport = sport,
                level = level,
                radius = radius,
                showCityChip = showCityChip,
                setSport = { sport = it; level = null },
                setLevel = { level = it },
                setRadius = { radius = it },
                onApply = {
                    onApply(SquareFilters(gender = gender, sport = sport, level = level, radiusKm = radius))
                },
            )
        }
    }
}

/**
 * 筛选抽屉内容：01 性别 · 02 运动项目 · 03 水平 · 04 距离，底部为已选摘要与确认按钮。
 * 草稿状态由 [SquareFilterSheet] 持有，这里只负责展示与回写。
 */
@Composable
private fun SquareFilterSheetContent(
    onDismiss: () -> Unit,
    sportType: SportType?,
    hasLocation: Boolean,
    genderState: MutableState<String?>,
    sport: String?,
    level: String?,
    radius: String?,
    showCityChip: Boolean,
    setSport: (String?) -> Unit,
    setLevel: (String?) -> Unit,
    setRadius: (String?) -> Unit,
    onApply: () -> Unit,
) {
    // The scrolling column uses weight(1f, fill = false), so it takes only the height it needs up
    // to what is left, keeping the summary and confirm row below it visible when the options
    // overflow.
    Column(Modifier.fillMaxWidth()) {
        Column(
            Modifier
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState()),
        ) {
            Row(
                Modifier.fillMaxWidth().padding(start = 20.dp, end = 12.dp, top = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "筛选",
                    color = SbColors.Neutral.ink,
                    style = RaceText.heavy(22f),
                    modifier = Modifier.weight(1f),
                )
                // Clip comes before clickable so the touch feedback follows the pill; closing only
                // calls onDismiss and never onApply, so draft edits are not delivered.
                Box(
                    Modifier.size(36.dp).clip(RoundedCornerShape(SbRadiusGenerated.pill)).clickable(onClick = onDismiss),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Filled.Close, contentDescription = "关闭", tint = SbColors.Neutral.ink2)
                }
            }

            WarmStepHeader("01", "性别")
            // WarmOptionRow's content lambda supplies the RowScope receiver that GenderOptionRow
            // needs for its weighted cards.
            WarmOptionRow { GenderOptionRow(genderState) }

            // Tapping the selected sport again clears it, so the sport filter can go back to 不限.
            MatchSportPicker(
                sportType,
                { picked -> setSport(if (picked.name == sport) null else picked.name) },
            ) {
                // The section header is passed as the picker's trailing content rather than placed
                // before it.
                WarmStepHeader("02", "\u8fd0\u52a8\u9879\u76ee", "\u5355\u9009")
            }

            // Level is relative to a sport, so it can only be picked once a sport is chosen.
            WarmStepHeader("03", "水平", if (sportType == null) "先选运动项目" else null)
            WarmOptionRow {
                // index + 1 sets the bar count, so the order of SkillLevel.entries decides the
                // bars: the first entry gets 1. Tapping the selected level clears it back to null.
                SkillLevel.entries.forEachIndexed { index, option ->
                    val selected = level == option.name
                    // Enabled is keyed on sportType, not sport, so a stored sport name with no
                    // matching entry also disables the level cards.
                    WarmOptionCard(
                        label = option.label,
                        selected = selected,
                        onClick = { setLevel(if (selected) null else option.name) },
                        modifier = Modifier.weight(1f),
                        height = 58.dp,
                        enabled = sportType != null,
                    ) {
                        WarmLevelBars(level = index + 1, selected = it)
                    }
                }
            }

            // Distance limits need the user's location; without it only 不限 can be picked.
            WarmStepHeader("04", "距离", if (hasLocation) null else "未获取定位")
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // null is the no-limit choice and is always enabled; "city" is offered only when
                // showCityChip is true.
                val options = buildList {
                    add(null)
                    add("5")
                    add("10")
                    if (showCityChip) add("city")
                }
                // Selection compares strings, so a stored radius that is not in options, such as
                // "city" when showCityChip is false, highlights no chip; a null from
                // squareRadiusLabel falls back to 不限.
                options.forEach { option ->
                    DistanceChip(
                        text = squareRadiusLabel(option) ?: "不限",
                        selected = radius == option,
                        enabled = option == null || hasLocation,
                        modifier = Modifier.weight(1f),
                        onClick = { setRadius(option) },
                    )
                }
            }
        }

        // navigationBarsPadding keeps the summary and confirm button above the system navigation
        // bar.
        Row(
            Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(start = 20.dp, end = 20.dp, top = 22.dp, bottom = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Reads genderState.value directly so the summary recomposes as soon as a gender card
            // is tapped.
            Text(
                squareFilterSummary(genderState.value, sport, level, radius),
                color = SbColors.Neutral.ink,
                fontSize = 15.sp,
                fontWeight = FontWeight.Black,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // The only path that hands the draft to the caller.
            WarmGradientButton(text = "确定", onClick = onApply)
        }
    }
}

/**
 * 距離チップ。選択中はグラデ塗り + 白文字、未選択はカード地。
 * [enabled] が false の時は薄く表示し、タップ無効。
 */
@Composable
private fun DistanceChip(
    text: String,
    selected: Boolean,
    enabled: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(SbRadiusGenerated.pill)
    // selected is checked first, so a chip that is selected but disabled, e.g. radius "5" kept
    // while hasLocation is false, still shows the gradient rather than the dimmed style.
    val base =
        if (selected) {
            Modifier
                .shadow(elevation = 8.dp, shape = shape, ambientColor = WarmColors.primary.copy(alpha = 0.2f), spotColor = WarmColors.primary.copy(alpha = 0.55f))
                .clip(shape)
                .background(WarmColors.gradient)
        } else if (enabled) {
            Modifier.warmCard(radius = 18.dp)
        } else {
            Modifier
                .alpha(0.38f)
                .clip(shape)
                .border(1.dp, SbColors.Neutral.ink.copy(alpha = 0.10f), shape)
        }
    // clickable comes after base, and its enabled flag, not the styling, is what blocks taps on
    // disabled chips.
    Box(
        modifier =
            modifier
                .height(36.dp)
                .then(base)
                .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // White text sits on the gradient fill; other states use ink2, dimmed further by the alpha
        // in the disabled branch.
        Text(
            text = text,
            color = if (selected) Color.White else SbColors.Neutral.ink2,
            fontSize = 13.5.sp,
            fontWeight = FontWeight.ExtraBold,
        )
    }
}
