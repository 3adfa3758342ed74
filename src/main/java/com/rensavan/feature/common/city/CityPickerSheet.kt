/*
 * Shows a city picker inside a bottom sheet, driven by a single search query. A blank query shows
 * a browsing list: the location card, the hot section, and then a header plus city rows for each
 * group in CityCatalog.grouped, with a letter strip beside it. Any other query shows the flat list
 * returned by CityCatalog.search. The sheet keeps only the query text, the browsing list's scroll
 * state and a coroutine scope, and sends picking, relocating and dismissing out through callbacks.
 * The precomputed letter anchors are only correct while the item order in the browsing list
 * matches the index arithmetic in groupIndex.
 */
package com.rensavan.feature.common.city

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbBottomSheet
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonSize
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbTextField
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import kotlinx.coroutines.launch

/**
 * 公用城市选择 BottomSheet。
 *
 *  - 顶部搜索：空 query 显示 定位卡 + 热门 + 首字母分组，否则显示扁平搜索结果。
 *  - 当前定位卡：右侧按钮由 [locateActions] 渲染，默认为 [DefaultLocateActions]。
 *  - 右侧 A-Z 条：点击字母滚动到对应分组（锚点预计算）。
 *
 * 纯展示组件：所有状态/副作用通过参数与回调注入。
 *
 * @param selectedName 当前城市名，用于行右打勾。
 * @param locate 定位展示态（见 [CityLocateUi]）。
 * @param onPick 选定城市回调。
 * @param onRelocate 发起一次（重新）定位，由调用方实现。
 * @param onDismiss 关闭 sheet。
 * @param footnote 定位卡副标注说明（可选）。
 * @param locateActions 定位卡右侧按钮槽，默认即 [DefaultLocateActions]（使用 [onPick] / [onRelocate]）。
 */
@Composable
fun CityPickerSheet(
    selectedName: String?,
    locate: CityLocateUi,
    onPick: (CityEntry) -> Unit,
    onRelocate: () -> Unit,
    onDismiss: () -> Unit,
    footnote: String? = null,
    locateActions: @Composable RowScope.(CityLocateUi) -> Unit =
        { DefaultLocateActions(it, onPick, onRelocate) },
) {
    // The query is held only while the sheet is in composition, so a newly composed sheet starts
    // empty in browsing mode.
    var query by remember { mutableStateOf("") }
    // Search runs again only when the query changes; in browsing mode the result is computed but
    // never read.
    val results = remember(query) { CityCatalog.search(query) }

    // Only the browsing list uses this state, so the search list opens at its top each time it
    // appears.
    val listState = rememberLazyListState()
    // animateScrollToItem suspends, so the click handler needs this composition-bound scope to
    // launch it, and leaving composition cancels any scroll still running.
    val scope = rememberCoroutineScope()

    // 按展开顺序累计计算每个分组首字母在 LazyColumn 中的绝对 item index（与 items 块结构一致）：
    // 0 定位卡 → 1 热门 → 后续每组 1 个 header + n 个 city。
    val groupIndex: Map<Char, Int> = remember {
        // If two groups shared an initial, the later group's index would replace the earlier one.
        val map = LinkedHashMap<Char, Int>()
        // For example, if the first group has 3 cities, its header is at index 2 and the next
        // header is at 2 + 3 + 1 = 6.
        var idx = 2 // 紧随定位卡(0)+热门(1)之后才轮到首个分组
        CityCatalog.grouped.forEach { group ->
            map[group.initial] = idx
            // Adding one extra item for the group's own header keeps each index pointing at a
            // header, not at a city row.
            idx += group.cities.size + 1
        }
        map
    }

    // The sheet reports dismissal only through onDismiss, and all content below is laid out in the
    // sheet's column.
    SbBottomSheet(
        onDismiss = onDismiss,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                // 占 sheet 高度的 88%，使 weight(1f) 内的 LazyColumn 在固定高度父节点中滚动。
                .fillMaxHeight(0.88f)
                .padding(horizontal = SbSpacingGenerated.lg, vertical = 0.dp),
        ) {
            Text(
                text = "选择城市",
                style = SbTypeGenerated.titleMd,
                color = SbColors.Neutral.ink,
            )
            Spacer(Modifier.height(SbSpacingGenerated.sm))
            SbTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = "城市名 / 拼音 / 首字母",
                leadingIcon = Icons.Filled.Search,
            )
            Spacer(Modifier.height(SbSpacingGenerated.sm))

            // The check is isNotBlank, so a query of only spaces stays in browsing mode rather
            // than showing search results.
            if (query.isNotBlank()) {
                if (results.isEmpty()) {
                    // An empty result replaces the list with an empty state, so no rows are shown.
                    SbEmptyState(title = "未找到相关城市")
                } else {
                    LazyColumn(modifier = Modifier.fillMaxWidth()) {
                        // Lazy list keys must be unique, so this list depends on every search
                        // result having a distinct name.
                        items(
                            count = results.size,
                            key = { results[it].name },
                        ) { index ->
                            val city = results[index]
                            CityRow(
                                city = city,
                                selected = city.name == selectedName,
                                onClick = { onPick(city) },
                            )
                        }
                    }
                }
            } else {
                // weight(1f) gives the box the height left under the title and field, so the list
                // scrolls inside it and the letter strip centres against it.
                Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
                    LazyColumn(
                        state = listState,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(end = 20.dp), // 给右侧 A-Z 条留出空间
                    ) {
                        // ① 当前定位卡
                        item(key = "locate") {
                            // The card is item 0, which is why the first group anchor starts at 2.
                            LocateCard(
                                locate = locate,
                                footnote = footnote,
                                locateActions = locateActions,
                            )
                        }

                        // ② 热门
                        item(key = "hot") {
                            // All hot chips live in one item. That keeps the hot section at a
                            // single index for the anchor math.
                            HotSection(selectedName = selectedName, onPick = onPick)
                        }

                        // ③ 按首字母分组（A-Z）
                        CityCatalog.grouped.forEach { group ->
                            item(key = "h_${group.initial}") {
                                // The header is the item that a letter tap scrolls to, so it lands
                                // at the top of the viewport.
                                SectionHeader(text = group.initial.toString())
                            }
                            // The c_ and h_ prefixes keep city keys apart from the header keys and
                            // from the fixed keys locate and hot.
                            items(
                                count = group.cities.size,
                                key = { "c_${group.cities[it].name}" },
                            ) { i ->
                                val city = group.cities[i]
                                CityRow(
                                    city = city,
                                    selected = city.name == selectedName,
                                    onClick = { onPick(city) },
                                )
                            }
                        }
                    }

                    // 右侧 A-Z 条（点某字母 → 滚动到该组标题）
                    Column(
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .width(20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The strip walks the same grouped list as the map, so every letter shown
                        // normally has an anchor.
                        CityCatalog.grouped.forEach { group ->
                            Text(
                                text = group.initial.toString(),
                                style = SbTypeGenerated.labelSm,
                                color = SbColors.Brand.primary,
                                textAlign = TextAlign.Center,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        // For example, if groupIndex maps B to 6, tapping B
                                        // scrolls item 6, the B header, to the top; a letter with
                                        // no entry does nothing.
                                        val idx = groupIndex[group.initial] ?: return@clickable
                                        scope.launch {
                                            // Each tap launches a new coroutine, so rapid taps
                                            // start overlapping scroll animations.
                                            listState.animateScrollToItem(idx)
                                        }
                                    }
                                    .padding(vertical = 1.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * 默认定位操作区。
 *
 * - 定位中且尚无城市：不渲染按钮。
 * - 已拿到城市：「选择」按钮 +「重新定位」按钮（定位中显示「定位中」并禁用）。
 * - 否则：「定位当前城市」按钮，点击交调用方发起定位。
 */
@Composable
fun RowScope.DefaultLocateActions(
    locate: CityLocateUi,
    onPick: (CityEntry) -> Unit,
    onRelocate: () -> Unit,
) {
    // Branch order matters: while locating with no previous city nothing is drawn, and a located
    // city wins even during relocation.
    when {
        locate.locating && locate.located == null -> {
        }
        // The 选择 button passes the currently located city to onPick, so the location result can be
        // picked like any list row.
        locate.located != null -> {
            SbButton(
                text = "选择",
                onClick = { onPick(locate.located) },
                variant = SbButtonVariant.Secondary,
                size = SbButtonSize.Sm,
            )
            // While relocating with an earlier city still known, this button reads 定位中 and is
            // disabled, so onRelocate cannot fire twice.
            SbButton(
                text = if (locate.locating) "定位中" else "重新定位",
                onClick = onRelocate,
                variant = SbButtonVariant.Ghost,
                size = SbButtonSize.Sm,
                enabled = !locate.locating,
            )
        }
        else -> {
            // This branch covers every case with no city and no location running, including a
            // failed attempt, so it always offers to start one.
            SbButton(
                text = "定位当前城市",
                onClick = onRelocate,
                variant = SbButtonVariant.Secondary,
                size = SbButtonSize.Sm,
            )
        }
    }
}

// ---------- 内部子组件 ----------

/** 定位卡。右侧按钮槽由 [locateActions] 渲染。 */
@Composable
private fun LocateCard(
    locate: CityLocateUi,
    footnote: String?,
    locateActions: @Composable RowScope.(CityLocateUi) -> Unit,
) {
    // The bottom padding separates the card from the hot section that follows it as the next list
    // item.
    Column(modifier = Modifier.fillMaxWidth().padding(bottom = SbSpacingGenerated.md)) {
        SectionHeader(text = "当前定位")
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(SbRadiusGenerated.md))
                .background(SbColors.Neutral.surface)
                .padding(horizontal = SbSpacingGenerated.md, vertical = SbSpacingGenerated.md),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
        ) {
            Icon(
                imageVector = Icons.Filled.MyLocation,
                contentDescription = null,
                tint = SbColors.Brand.primary,
                modifier = Modifier.size(18.dp),
            )
            // The order sets priority: a known city hides failed, so failed=true with a located
            // city still shows the city name.
            val text = when {
                locate.locating && locate.located == null -> "正在定位…"
                locate.located != null -> locate.located.name
                locate.failed -> "暂未获取到位置（未授权或信号弱）"
                else -> "尚未定位"
            }
            Text(
                text = text,
                style = SbTypeGenerated.bodyMd,
                color = if (locate.located != null) SbColors.Neutral.ink else SbColors.Neutral.ink2,
                modifier = Modifier.weight(1f),
            )
            // 右侧按钮槽
            locateActions(locate)
        }
        // Only null skips the note; an empty string still adds the spacer and an empty text line.
        if (footnote != null) {
            Spacer(Modifier.height(SbSpacingGenerated.xs))
            Text(
                text = footnote,
                style = SbTypeGenerated.labelSm,
                color = SbColors.Neutral.ink3,
            )
        }
    }
}

/**
 * Serves both as the group letter headers in the list and as the 当前定位 title inside the location
 * card.
 */
@Composable
internal fun SectionHeader(text: String) {
    Text(
        text = text,
        style = SbTypeGenerated.labelMd,
        color = SbColors.Neutral.ink3,
        modifier = Modifier.fillMaxWidth().padding(top = SbSpacingGenerated.sm, bottom = SbSpacingGenerated.xs),
    )
}

/**
 * The whole row is the click target, and a check mark appears only when the name equals
 * selectedName.
 */
@Composable
private fun CityRow(
    city: CityEntry,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = SbSpacingGenerated.md, horizontal = 0.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = city.name,
            style = SbTypeGenerated.bodyMd,
            color = SbColors.Neutral.ink,
            modifier = Modifier.weight(1f),
        )
        if (selected) {
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = "已选中",
                tint = SbColors.Brand.primary,
                modifier = Modifier.size(18.dp),
            )
        }
    }
    // The divider is emitted inside the same list item as its row, so it adds no items to the
    // anchor count.
    HorizontalDivider(color = SbColors.Neutral.divider)
}
