/*
 * Renders a two-level sport chooser: a horizontally scrolling row of category tabs above a
 * three-column grid of the sports in the expanded category. MatchSportPicker keeps the expanded
 * category in local state. When nothing has been picked, it derives that category through
 * pickerStartCategory, then lists the category's sports with sportsIn. Each tab writes its
 * measured start and width into a shared state map. A LaunchedEffect keyed on the expanded
 * category waits for that entry, turns it into a scroll offset with tabScrollTarget and centres
 * the tab. The chosen sport itself stays with the caller through type and onSport.
 */
package com.rensavan.feature.match.filter

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rensavan.design.SbColors
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.common.warm.warmCard
import com.rensavan.feature.match.data.model.SportCategory
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.match.data.model.category
import com.rensavan.feature.match.ui.categoryIcon
import com.rensavan.feature.match.ui.initialPickerCategory
import com.rensavan.feature.match.ui.sportIcon
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlin.math.roundToInt

/** 该大类下的运动（按枚举序）。 */
fun sportsIn(cat: SportCategory): List<SportType> =
    SportType.entries.filter { it.category() == cat }

/**
 * 选择器该摊开哪个大类：用户选过的类优先；未选过（null）时由 [initialPickerCategory] 按已选运动推算。
 */
fun pickerStartCategory(requested: SportCategory?, isSelected: (SportType) -> Boolean): SportCategory =
    requested ?: initialPickerCategory(isSelected)

/**
 * 选中 tab 居中所需的 scrollX：(起 + 宽/2 − 视口/2)，夹到 [0, 可滚余量]。
 */
fun tabScrollTarget(tabStart: Int, tabWidth: Int, viewport: Int, maxScroll: Int): Int =
    (tabStart + tabWidth / 2 - viewport / 2).coerceIn(0, maxScroll.coerceAtLeast(0))

/**
 * 运动选择器：上层大类 tab（可横向滚动，选中 tab 自动居中）+ 下层类内运动网格（每行 3 格）。
 *
 * 点运动格即回调 [onSport]（单选，[type] 为当前选中）；换 tab 只切换摊开的大类，不改 [type]。
 * [category] 为初始摊开的大类，null 时由 [pickerStartCategory] 推算。
 *
 * [content] 渲染在 tab 之上，收到当前摊开的大类。
 */
@Composable
fun MatchSportPicker(
    type: SportType?,
    onSport: (SportType) -> Unit,
    modifier: Modifier = Modifier,
    category: SportCategory? = null,
    content: @Composable (SportCategory) -> Unit = {},
) {
    // 用户点开的类；null 时由已选运动推算。
    var pickedCat by remember { mutableStateOf(category) }
    // Recomputed on every recomposition: once pickedCat is set it wins; otherwise
    // initialPickerCategory gets a predicate that matches only the current type. Because remember
    // has no key, pickedCat takes the category argument only once, and later changes to that
    // argument are ignored.
    val requested = pickerStartCategory(pickedCat) { it == type }
    // Null when no sport is chosen, so no tab shows a badge. It can differ from requested while
    // the user browses another tab, so the badge and the underline may sit on different tabs.
    val selectedCat = type?.category()

    // tabBounds 记各 tab 在可滚内容中的 (含 padding 的起点, 宽)，供居中计算。
    val tabScroll = rememberScrollState()
    // Keyed by category, with pixel values. The map is snapshot state, so the snapshotFlow in the
    // effect below sees each write.
    val tabBounds = remember { mutableStateMapOf<SportCategory, Pair<Int, Int>>() }
    val density = LocalDensity.current
    // The 20dp horizontal row padding in pixels. It is added to each child's position so the
    // stored start is measured from the left edge of the scrollable content, the same space that
    // tabScroll values use.
    val padPx = with(density) { 20.dp.roundToPx() }
    // Stays false until the first scroll has run, which lets the initial positioning jump instead
    // of animating.
    var tabsSettled by remember { mutableStateOf(false) }
    // Keyed on requested, so switching tabs cancels any in-flight scroll and starts a new one. The
    // flow re-reads the map entry whenever it changes; filterNotNull skips the time before the tab
    // is placed, and first() ends the collection after one value.
    LaunchedEffect(requested) {
        // 等当前 tab 测得位置后再滚动
        val (start, width) = snapshotFlow { tabBounds[requested] }.filterNotNull().first()
        // Example: start 300, width 80, viewport 360, maxValue 500 gives 300 + 40 − 180 = 160,
        // which is inside [0, 500], so the target is 160. For a first tab at start 20 with width
        // 60, 20 + 30 − 180 = −130 is clamped to 0.
        val target = tabScrollTarget(start, width, tabScroll.viewportSize, tabScroll.maxValue)
        // 首次直接跳到位，之后切换 tab 用动画
        if (tabsSettled) tabScroll.animateScrollTo(target) else tabScroll.scrollTo(target)
        tabsSettled = true
    }

    Column(modifier) {
        // Receives the browsed category, not the selected sport's category, so a header here
        // follows tab switches.
        content(requested)
        Column {
            Row(
                Modifier
                    .fillMaxWidth()
                    .horizontalScroll(tabScroll)
                    .padding(horizontal = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // One tab per SportCategory entry in enum order, including categories whose sport
                // list is empty.
                SportCategory.entries.forEach { cat ->
                    CategoryTab(
                        cat = cat,
                        selected = cat == requested,
                        hasBadge = cat == selectedCat,
                        onClick = { pickedCat = cat },
                        // 记下本 tab 的 (起, 宽)；值不变则不写，避免无谓重组。
                        modifier = Modifier.onPlaced { c ->
                            val geom = (padPx + c.positionInParent().x.roundToInt()) to c.size.width
                            // onPlaced can run on every placement pass. Writing an unchanged pair
                            // would still notify readers of the state map, so the comparison keeps
                            // placement from triggering extra work.
                            if (tabBounds[cat] != geom) tabBounds[cat] = geom
                        },
                    )
                }
            }
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(WarmColors.divider),
            )
        }
        Column(Modifier.fillMaxWidth().padding(start = 20.dp, top = 16.dp, end = 20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Splits the sports into rows of three. For example, 7 sports give rows of 3, 3 and 1.
            // A category with no sports renders no rows.
            sportsIn(requested).chunked(3).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // Every tile and every filler Spacer has weight 1f. In a last row with one
                    // sport, two Spacers take the other two thirds, so the tile keeps the same
                    // width as tiles above it. The click handler pins pickedCat so later
                    // recompositions no longer depend on initialPickerCategory.
                    row.forEach { sport ->
                        SportTile(
                            sport = sport,
                            selected = sport == type,
                            onClick = {
                                pickedCat = requested // 选中即把摊开的类固定下来
                                onSport(sport)
                            },
                            modifier = Modifier.weight(1f),
                        )
                    }
                    // 末行补空占位，尾项不撑宽
                    repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
    }
}

/** 大类 tab：图标 + 名称 + 下划线指示器；已选运动所在的类在右上角显示小圆点。 */
@Composable
private fun CategoryTab(
    cat: SportCategory,
    selected: Boolean,
    hasBadge: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // IntrinsicSize.Max sizes the column to its widest child, the icon-and-label row. The
    // fillMaxWidth underline below therefore matches that width instead of stretching across the
    // parent.
    Column(modifier.width(IntrinsicSize.Max).clickable(onClick = onClick)) {
        Box {
            Row(
                Modifier.padding(bottom = 11.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = categoryIcon(cat),
                    contentDescription = null,
                    modifier = Modifier.size(17.dp),
                    tint = if (selected) WarmColors.primary else SbColors.Neutral.ink3,
                )
                Text(
                    text = cat.label,
                    color = if (selected) SbColors.Neutral.ink else SbColors.Neutral.ink3,
                    fontSize = 13.5.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
            }
            // offset moves only the drawing, not the measured bounds. The dot sits 7dp right of
            // and 2dp above the row's top-end corner, and the tab keeps the same size with or
            // without a badge.
            if (hasBadge) {
                Box(
                    Modifier
                        .align(Alignment.TopEnd)
                        .offset(x = 7.dp, y = (-2).dp)
                        .size(5.dp)
                        .clip(CircleShape)
                        .background(WarmColors.primary),
                )
            }
        }
        // 下划线：未选中时透明，tab 高度不变
        Box(
            Modifier
                .fillMaxWidth()
                .height(2.5.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(if (selected) WarmColors.primary else Color.Transparent),
        )
    }
}

/**
 * 运动格：warmCard 卡片底，含 38dp 彩底图标（[sportIcon]）+ 运动名。
 * 选中 = 1.6dp 边框 + 右上角对勾。
 */
@Composable
private fun SportTile(
    sport: SportType,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Used only for the selected border; warmCard is given the same 18dp radius separately so the
    // border follows the card's corners.
    val tileShape = RoundedCornerShape(18.dp)
    // The fixed 84dp height keeps every grid row the same height whatever the label. The border is
    // chained through then, so unselected tiles keep the plain card look.
    Box(
        modifier
            .height(84.dp)
            .warmCard(18.dp)
            .then(if (selected) Modifier.border(1.6.dp, WarmColors.primary, tileShape) else Modifier)
            .clickable(onClick = onClick),
    ) {
        Column(
            Modifier.align(Alignment.Center),
            verticalArrangement = Arrangement.spacedBy(7.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The icon's background switches between tint and tintSoft, which marks selection
            // along with the border.
            Box(
                Modifier.size(38.dp).clip(RoundedCornerShape(13.dp)).background(if (selected) WarmColors.tint else WarmColors.tintSoft),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = sportIcon(sport),
                    contentDescription = null,
                    modifier = Modifier.size(21.dp),
                    tint = WarmColors.primary,
                )
            }
            // One line with an ellipsis, because each tile is only a third of the row width.
            Text(
                sport.label,
                color = SbColors.Neutral.ink,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Declared after the centred Column inside the Box, so the check badge draws on top at the
        // top-end corner. Its content description is the only accessibility text on the tile.
        if (selected) {
            Box(
                Modifier.align(Alignment.TopEnd).padding(8.dp).size(18.dp).clip(CircleShape).background(WarmColors.primary),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = "已选",
                    modifier = Modifier.size(11.dp),
                    tint = Color.White,
                )
            }
        }
    }
}
