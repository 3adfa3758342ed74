/*
 * Renders the venue price-rule editor: hourly price bands split into weekday and weekend tabs,
 * grouped into an all-courts default layer and per-court override layers, each band editable in a
 * bottom sheet. Everything about the rules comes from the view model's state flow, and every
 * change goes back through view model calls (load, addBand, applyBandEdit, removeBand, save, and
 * the empty-coverage confirm and dismiss pair). The only local state is the selected tab and the
 * edit draft, which is kept while the sheet is open. buildRuleGroups turns the flat band list into
 * ordered sections. Pure helpers convert between fen integers and yuan text, format hour labels
 * and build the warning dialog text.
 */
package com.rensavan.feature.venue.operate.pricing

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.ModalAction
import com.rensavan.design.component.SbBottomSheet
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbChip
import com.rensavan.design.component.SbModal
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbSegmentedControl
import com.rensavan.design.component.SbTextField
import com.rensavan.design.component.SbToast
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.shell.coming.ComingSoonScreen
import com.rensavan.feature.venue.booking.api.dto.VenueCourtDto

import kotlinx.coroutines.delay

import org.koin.compose.viewmodel.koinViewModel

/**
 * The screen holds no rule data of its own: bands, courts, flags and messages all come from
 * vm.state, so it only decides what to show and which view model call a gesture triggers. venueId
 * drives the initial load, and onBack is wired only to the top bar arrow.
 */
@Composable
fun VenuePriceRuleScreen(
    venueId: String,
    onBack: () -> Unit,
    vm: VenuePriceRuleViewModel = koinViewModel(),
) {
    val state by vm.state.collectAsState()
    // Index 0 is the weekday tab and any other value is the weekend tab. The derived day-kind
    // string is used both to filter bands and to create a new band.
    var segmentIndex by remember { mutableStateOf(0) }
    val segmentDayKind = if (segmentIndex == 0) "WEEKDAY" else "WEEKEND"
    // A non-null value means the edit sheet is open for that band. Setting it back to null closes
    // the sheet and, through the remember keys below, resets the unsaved draft.
    var editingBand by remember { mutableStateOf<RuleBand?>(null) }
    // 编辑草稿随当前编辑的段重置；新建时给出 08:00–10:00 的缺省时段。
    var editStartHour by remember(editingBand) { mutableStateOf(editingBand?.startHour ?: 8) }
    var editEndHour by remember(editingBand) { mutableStateOf(editingBand?.endHour ?: 10) }
    // formatYuan maps a null price to blank text, so a band without a price opens with an empty
    // price field.
    var editPriceText by remember(editingBand) { mutableStateOf(formatYuan(editingBand?.priceFen)) }
    // A band with a courtId starts in per-court scope with just that court ticked. A band without
    // one starts in all-courts scope with nothing ticked.
    var editScopeSpecific by remember(editingBand) { mutableStateOf(editingBand?.courtId != null) }
    var editCourtIds by remember(editingBand) {
        mutableStateOf(editingBand?.courtId?.let { setOf(it) } ?: emptySet())
    }

    // Keyed on venueId, so the load runs when the screen first enters composition and again only
    // if the venue id changes.
    LaunchedEffect(venueId) { vm.load(venueId) }
    // This effect restarts whenever the toast value changes. A new toast cancels the pending
    // delay, so each message stays the full 2.5 seconds before clearToast removes it. A null toast
    // does nothing.
    LaunchedEffect(state.savedToast) {
        if (state.savedToast != null) {
            delay(2500)
            vm.clearToast()
        }
    }

    // Holds only the bands of the visible tab and is recomputed when the band list or the tab
    // changes.
    val segmentBands = remember(state.bands, segmentIndex) {
        state.bands.filter { it.dayKind == segmentDayKind }
    }
    val groups = remember(segmentBands, state.courts) { buildRuleGroups(segmentBands, state.courts) }
    // The footer count uses the bands of both day kinds, whatever tab is selected. It is zero,
    // without calling predictedGeneration, when there are no bands at all.
    val covered = remember(state.bands, state.courts) {
        if (state.bands.isEmpty()) {
            0
        } else {
            predictedGeneration(
                state.bands.filter { it.dayKind == "WEEKDAY" },
                state.bands.filter { it.dayKind == "WEEKEND" },
                state.courtIds,
            )
        }
    }

    // The Box wraps the scaffold so the toast can be drawn over it at the bottom.
    Box(Modifier.fillMaxSize()) {
        SbScreenScaffold(
            topBar = {
                SbTopBar(
                    title = "价格规则",
                    action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, onBack, "返回"),
                )
            },
            bottomBar = {
                if (!state.loading && !state.featureOff) {
                    // The footer appears only once data has loaded and the feature is on. It holds
                    // the coverage summary, the save button and, if present, a validation message.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                SbColors.Neutral.surface,
                                RoundedCornerShape(topStart = SbRadiusGenerated.lg, topEnd = SbRadiusGenerated.lg),
                            )
                            .navigationBarsPadding()
                            .padding(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.md),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Shows the coverage figure computed above for both tabs; the 14-day
                        // horizon is fixed text.
                        Text(
                            text = "共覆盖 $covered 个场次 · 未来 14 天",
                            color = SbColors.Neutral.ink2,
                            textAlign = TextAlign.Center,
                            style = SbTypeGenerated.bodyMd,
                        )
                        Spacer(Modifier.height(SbSpacingGenerated.sm))
                        // Save is disabled while a save is in flight, and when no band exists on
                        // either tab. An empty current tab alone does not disable it.
                        SbButton(
                            text = "保存并生成",
                            onClick = { vm.save() },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !state.saving && state.bands.isNotEmpty(),
                            loading = state.saving,
                        )
                        // Only the first entry of validationErrors is shown; the others are not
                        // displayed.
                        if (state.validationErrors.isNotEmpty()) {
                            Spacer(Modifier.height(SbSpacingGenerated.xs))
                            Text(
                                text = state.validationErrors.first(),
                                modifier = Modifier.fillMaxWidth(),
                                color = SbColors.Semantic.danger,
                                textAlign = TextAlign.Center,
                                style = SbTypeGenerated.labelSm,
                            )
                        }
                    }
                }
            },
            containerColor = SbColors.Neutral.background,
        ) { pad ->
            when {
                // The order of the branches matters: loading takes priority over featureOff, which
                // takes priority over the editor.
                state.loading -> Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(pad),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(color = SbColors.Brand.primary)
                }

                // When the feature is off, the coming-soon content replaces the editor and the
                // footer is hidden as well.
                state.featureOff -> Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(pad),
                ) {
                    ComingSoonScreen("场馆经营即将开放", "价格规则功能正在内测，敬请期待。")
                }

                else -> Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(pad),
                ) {
                    // Changing the tab updates segmentIndex, which re-filters segmentBands and
                    // rebuilds the groups.
                    SbSegmentedControl(
                        listOf("工作日", "周末"),
                        segmentIndex,
                        { segmentIndex = it },
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.md),
                    )
                    // weight(1f) gives the list the height left under the segmented control, so
                    // the list scrolls inside the column.
                    LazyColumn(
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(horizontal = SbSpacingGenerated.lg, vertical = 0.dp),
                        verticalArrangement = Arrangement.spacedBy(0.dp),
                    ) {
                        // With no groups, a placeholder replaces the sections. The add button
                        // below is still shown, so the first band of a tab can be created.
                        if (groups.isEmpty()) {
                            item {
                                Text(
                                    text = if (segmentIndex == 0) "工作日暂无价格带" else "周末暂无价格带",
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = SbSpacingGenerated.xl),
                                    color = SbColors.Neutral.ink3,
                                    textAlign = TextAlign.Center,
                                    style = SbTypeGenerated.bodyMd,
                                )
                            }
                        }
                        // Keys come from each group's scope: a fixed suffix for the default group
                        // and the court id for each court group, which buildRuleGroups emits at
                        // most once. Tapping a band fills the draft from that band before setting
                        // editingBand, so the sheet opens showing its values.
                        items(
                            count = groups.size,
                            key = { index -> "group-${groups[index].courtId ?: "default"}" },
                        ) { index ->
                            RuleGroupSection(
                                group = groups[index],
                                onBandClick = { band ->
                                    editStartHour = band.startHour
                                    editEndHour = band.endHour
                                    editPriceText = formatYuan(band.priceFen)
                                    editScopeSpecific = band.courtId != null
                                    editCourtIds = band.courtId?.let { setOf(it) } ?: emptySet()
                                    editingBand = band
                                },
                            )
                        }
                        item {
                            // Asks the view model to add a band for the selected day kind; this
                            // call does not open the sheet.
                            SbButton(
                                text = "添加价格带",
                                onClick = { vm.addBand(segmentDayKind) },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = SbSpacingGenerated.md),
                            )
                        }
                        item {
                            Spacer(Modifier.height(SbSpacingGenerated.xl))
                        }
                    }
                }
            }
        }

        // Drawn after the scaffold inside the Box so it sits on top, raised 120 dp from the bottom
        // edge.
        state.savedToast?.let { toast ->
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 120.dp),
            ) {
                SbToast(toast)
            }
        }
    }

    // The sheet sits outside the Box and depends only on editingBand. Dismissing it by gesture
    // clears editingBand and drops the draft without saving. Only enabled courts are offered for
    // per-court scope.
    editingBand?.let { band ->
        SbBottomSheet({ editingBand = null }) {
            // Start and end stay ordered. Choosing a start at or past the end moves the end to
            // start + 1, capped at 24. Choosing an end at or before the start moves the start to
            // end − 1, floored at 0. Example: with a 08–10 draft, picking start 12 makes the end
            // 13; then picking end 5 makes the start 4. On save, a price that parses to zero or
            // fails (-1) is passed as null, and all-courts scope sends an empty court list. The
            // sheet closes right after the save call, and likewise after delete.
            EditBandSheet(
                startHour = editStartHour,
                endHour = editEndHour,
                priceText = editPriceText,
                courts = state.courts.filter { it.enabled },
                scopeSpecific = editScopeSpecific,
                selectedCourtIds = editCourtIds,
                onStartHourChange = { hour ->
                    editStartHour = hour
                    if (editEndHour <= hour) editEndHour = (hour + 1).coerceAtMost(24)
                },
                onEndHourChange = { hour ->
                    editEndHour = hour
                    if (editStartHour >= hour) editStartHour = (hour - 1).coerceAtLeast(0)
                },
                onPriceTextChange = { editPriceText = it },
                onScopeSpecificChange = { specific ->
                    editScopeSpecific = specific
                    if (!specific) editCourtIds = emptySet()
                },
                onToggleCourt = { courtId ->
                    editCourtIds = if (courtId in editCourtIds) editCourtIds - courtId else editCourtIds + courtId
                },
                onSave = {
                    val fen = parseYuanToFen(editPriceText)
                    vm.applyBandEdit(
                        band.id,
                        editStartHour,
                        editEndHour,
                        if (fen > 0) fen else null,
                        if (editScopeSpecific) editCourtIds.toList() else emptyList(),
                    )
                    editingBand = null
                },
                onDelete = {
                    vm.removeBand(band.id)
                    editingBand = null
                },
            )
        }
    }

    // The dialog shows whenever the view model holds empty-coverage warnings. Continue calls
    // confirmEmptyCoverageSave; cancel and outside dismissal both call
    // dismissEmptyCoverageConfirm.
    if (state.emptyCoverageWarnings.isNotEmpty()) {
        SbModal(
            "部分场地将无可订场次",
            emptyCoverageDialogText(state.emptyCoverageWarnings),
            ModalAction("继续保存", { vm.confirmEmptyCoverageSave() }, true),
            ModalAction("取消", { vm.dismissEmptyCoverageConfirm() }),
            onDismiss = { vm.dismissEmptyCoverageConfirm() },
        )
    }
}

/** 段按作用域分组：全部场地在前，其后按场地在配置列表中的顺序；空组不展示。 */
fun buildRuleGroups(bands: List<RuleBand>, courts: List<VenueCourtDto>): List<RuleGroup> {
    // No bands means no groups, so the screen shows its empty placeholder.
    if (bands.isEmpty()) return emptyList()
    val defaults = bands.filter { it.courtId == null }
    val specificById = bands.filter { it.courtId != null }
    // LinkedHashMap keeps the order in which court ids first appear, and that order is used for
    // courts missing from the list. Bands inside each group keep their input order.
    val grouped = LinkedHashMap<String, MutableList<RuleBand>>()
    specificById.forEach { band -> grouped.getOrPut(band.courtId!!) { mutableListOf() }.add(band) }
    // 按场地排序：先配置列表顺序，再追加列表中不存在但有段的场地。
    val orderedIds = (courts.mapNotNull { c -> if (c.id in grouped) c.id else null }
            + grouped.keys.filter { it !in courts.map { c -> c.id } }).distinct()
    // Example: bands for courts B, none, A and C, with courts listed as A then B, give these
    // groups: all courts, A, B, and then C under the unknown-court title. distinct guards against
    // a court id listed twice.
    val result = mutableListOf<RuleGroup>()
    // The default group is added first, and only if at least one all-courts band exists.
    if (defaults.isNotEmpty()) result.add(RuleGroup(null, "全部场地", defaults))
    orderedIds.forEach { id ->
        val name = courts.firstOrNull { it.id == id }?.name ?: "未知场地"
        // grouped[id] is always present here, because every id came from grouped's keys.
        result.add(RuleGroup(id, name, grouped[id] ?: emptyList()))
    }
    return result
}

/** 工作日/周末切换下面的单个作用域小节（标题 + 圆角合并卡片 + 段）。 */
@Composable
private fun RuleGroupSection(
    group: RuleGroup,
    onBandClick: (RuleBand) -> Unit,
) {
    // A header row with the title and layer tag, followed by one rounded card that holds all of
    // the group's bands.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = SbSpacingGenerated.md),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = SbSpacingGenerated.xs, vertical = SbSpacingGenerated.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = group.title,
                color = SbColors.Neutral.ink3,
                style = SbTypeGenerated.labelMd,
            )
            Spacer(Modifier.width(SbSpacingGenerated.xs))
            // 「默认」= 全部场地默认价，所有场地都继承；「覆盖」= 指定场地、覆盖默认价。
            LayerTag(isDefault = group.courtId == null)
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(SbRadiusGenerated.md))
                .background(SbColors.Neutral.surface),
        ) {
            // Dividers go only between rows, with none after the last band.
            group.bands.forEachIndexed { index, band ->
                BandRow(band = band, onClick = { onBandClick(band) })
                if (index != group.bands.lastIndex) {
                    HorizontalDivider(
                        color = SbColors.Neutral.divider,
                        thickness = 0.5.dp,
                    )
                }
            }
        }
    }
}

/** 覆盖层级标签：默认（灰）/ 覆盖（品牌色）。 */
@Composable
private fun LayerTag(isDefault: Boolean) {
    // Override tags use the brand color at 12% alpha for the background and full brand color for
    // the text; default tags use neutral tones.
    val bg = if (isDefault) SbColors.Neutral.divider else SbColors.Brand.primary.copy(alpha = 0.12f)
    val fg = if (isDefault) SbColors.Neutral.ink2 else SbColors.Brand.primary
    Text(
        text = if (isDefault) "默认" else "覆盖",
        modifier = Modifier
            .background(bg, RoundedCornerShape(SbRadiusGenerated.pill))
            .padding(horizontal = SbSpacingGenerated.sm, vertical = 2.dp),
        color = fg,
        style = SbTypeGenerated.labelSm,
    )
}

/** 段行：时段 · 价格，行本身可点击即编辑。 */
@Composable
private fun BandRow(
    band: RuleBand,
    onClick: () -> Unit,
) {
    // The whole row is clickable. The time text takes the free width, so the price and chevron
    // stay at the right. Example: a band from 8 to 10 at 5000 fen reads 08:00 - 10:00 and
    // ¥50.00/时.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.md),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(
            text = "${hourLabel(band.startHour)} - ${hourLabel(band.endHour)}",
            modifier = Modifier.weight(1f),
            color = SbColors.Neutral.ink,
            style = SbTypeGenerated.bodyMd,
        )
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
        ) {
            Text(
                text = "¥${formatYuan(band.priceFen)}/时",
                color = SbColors.Brand.primary,
                style = SbTypeGenerated.labelMd,
            )
            Text(
                text = "›",
                color = SbColors.Neutral.ink3,
                style = SbTypeGenerated.titleMd,
            )
        }
    }
}

/** 编辑段的底部弹层：两组整点选择 + 作用域（全部场地 / 指定场地）+ 价格 + 删除。 */
@Composable
private fun EditBandSheet(
    startHour: Int,
    endHour: Int,
    priceText: String,
    courts: List<VenueCourtDto>,
    scopeSpecific: Boolean,
    selectedCourtIds: Set<String>,
    onStartHourChange: (Int) -> Unit,
    onEndHourChange: (Int) -> Unit,
    onPriceTextChange: (String) -> Unit,
    onScopeSpecificChange: (Boolean) -> Unit,
    onToggleCourt: (String) -> Unit,
    onSave: () -> Unit,
    onDelete: () -> Unit,
) {
    // 指定场地却一个都没勾：段不会对任何场地生效，禁用确定按钮并就地说明原因。
    val specificEmpty = scopeSpecific && selectedCourtIds.isEmpty()
    // verticalScroll lets the content scroll when it is taller than the sheet.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = SbSpacingGenerated.lg)
            .padding(bottom = SbSpacingGenerated.xl),
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.lg),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "编辑价格带",
                color = SbColors.Neutral.ink,
                style = SbTypeGenerated.titleMd,
            )
            // Delete calls onDelete directly, with no confirmation step here.
            Text(
                text = "删除",
                modifier = Modifier
                    .clickable(onClick = onDelete)
                    .padding(horizontal = SbSpacingGenerated.sm, vertical = 4.dp),
                color = SbColors.Semantic.danger,
                style = SbTypeGenerated.labelMd,
            )
        }

        // 开始可选 00–23，结束可选 01–24。
        Text(text = "开始时间", color = SbColors.Neutral.ink2, style = SbTypeGenerated.labelMd)
        // The grids only display and report hours. Keeping start below end is handled by the
        // caller's change handlers.
        HourChipGrid(
            range = 0..23,
            selectedHour = startHour,
            onHourSelected = onStartHourChange,
        )

        Text(text = "结束时间", color = SbColors.Neutral.ink2, style = SbTypeGenerated.labelMd)
        HourChipGrid(
            range = 1..24,
            selectedHour = endHour,
            onHourSelected = onEndHourChange,
        )

        // 适用场地：全部场地 = 默认价（覆盖所有场地）；指定场地 = 只作用于所选场地、覆盖默认价。
        Text(text = "适用场地", color = SbColors.Neutral.ink2, style = SbTypeGenerated.labelMd)
        // Both radio rows go through onScopeSpecificChange. The caller clears the court selection
        // when switching to all courts.
        ScopeRadioRow(
            label = "全部场地（默认价）",
            selected = !scopeSpecific,
            onClick = { onScopeSpecificChange(false) },
        )
        ScopeRadioRow(
            label = "指定场地（覆盖默认）",
            selected = scopeSpecific,
            onClick = { onScopeSpecificChange(true) },
        )
        if (scopeSpecific) {
            // With no enabled courts, per-court scope shows a hint instead of chips. specificEmpty
            // is then true as well, so the warning also shows and the confirm button stays
            // disabled.
            if (courts.isEmpty()) {
                Text(
                    text = "暂无可选场地，请先在「场地管理」添加场地",
                    color = SbColors.Neutral.ink3,
                    style = SbTypeGenerated.labelSm,
                )
            } else {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                    verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                ) {
                    courts.forEach { c ->
                        SbChip(
                            label = c.name,
                            selected = c.id in selectedCourtIds,
                            onClick = { onToggleCourt(c.id) },
                        )
                    }
                }
            }
            if (specificEmpty) {
                Text(
                    text = "请至少勾选一个场地，否则这条规则不会对任何场地生效",
                    color = SbColors.Semantic.danger,
                    style = SbTypeGenerated.labelSm,
                )
            }
        }

        Text(text = "价格（元/时）", color = SbColors.Neutral.ink2, style = SbTypeGenerated.labelMd)
        // The price is free text here. It is parsed only on save by parseYuanToFen, so invalid
        // input is not flagged while typing.
        SbTextField(
            value = priceText,
            onValueChange = onPriceTextChange,
            modifier = Modifier.fillMaxWidth(),
            label = "单价",
            placeholder = "50.00",
            singleLine = true,
        )

        // Disabled only when per-court scope has no court ticked. The time range and price are not
        // checked here.
        SbButton(
            text = "确定",
            onClick = onSave,
            modifier = Modifier.fillMaxWidth(),
            enabled = !specificEmpty,
        )
    }
}

/** 「适用场地」二选一（全部场地 / 指定场地）的整行可点单选，铺满整行、文字靠左。 */
@Composable
private fun ScopeRadioRow(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The row and the RadioButton share onClick, so tapping either the label or the button selects
    // the option.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(
            selected = selected,
            onClick = onClick,
            colors = RadioButtonDefaults.colors(
                selectedColor = SbColors.Brand.primary,
                unselectedColor = SbColors.Neutral.ink3,
            ),
        )
        Text(
            text = label,
            color = SbColors.Neutral.ink,
            style = SbTypeGenerated.bodyMd,
        )
    }
}

/** 整点选择：按 6 列网格排布，点击即选中；末行不足 6 个时用空位补齐。 */
@Composable
private fun HourChipGrid(
    range: IntRange,
    selectedHour: Int,
    onHourSelected: (Int) -> Unit,
) {
    val hours = range.toList()
    val columns = 6
    // Ceiling division. Both ranges the sheet uses have 24 hours, so (24 + 5) / 6 = 4 full rows
    // with no filler. A 20-hour range would also give 4 rows, with the last holding 2 chips and 4
    // spacers.
    val rows = (hours.size + columns - 1) / columns
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        repeat(rows) { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                repeat(columns) { col ->
                    val index = row * columns + col
                    // Spacers take the same weight as chips, so a short last row keeps its chips
                    // aligned with the columns above.
                    if (index < hours.size) {
                        val hour = hours[index]
                        SbChip(
                            label = hourLabel(hour),
                            selected = hour == selectedHour,
                            onClick = { onHourSelected(hour) },
                            modifier = Modifier.weight(1f),
                        )
                    } else {
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

/** 保存时警告 modal 的文案：按「缺场次的日型」分组列出空场地。 */
fun emptyCoverageDialogText(warnings: List<CourtCoverageWarning>): String {
    // groupBy keeps first-appearance order and merges courts with the same missing day kinds into
    // one clause. For example, two courts that both lack weekend bands are named together in a
    // single clause.
    val parts = warnings.groupBy { it.dayKinds }.map { (dayKinds, list) ->
        val names = list.joinToString("、") { it.courtName }
        // When both day kinds are missing, the clause uses the no-bookable-slots-at-all wording.
        // Otherwise it names the affected day kinds through dayKindLabel.
        val scope = if (dayKinds.contains("WEEKDAY") && dayKinds.contains("WEEKEND")) {
            "将没有任何可订场次"
        } else {
            "${dayKinds.joinToString("、") { dayKindLabel(it) }}将没有可订场次"
        }
        "$names$scope"
    }
    // Clauses are joined with a full-width semicolon and followed by a fixed note: saving closes
    // free slots already released for those day kinds, and a later save does not restore them.
    return parts.joinToString("；") +
        "。继续保存会关闭这些场地对应日型下未来已放出的空闲场次，且再次保存也不会自动恢复。"
}

/**
 * Splits fen into whole yuan and two-digit cents using integer division and remainder, e.g. 5050
 * gives 50.50 and 5 gives 0.05. A null price gives blank text.
 */
fun formatYuan(priceFen: Int?): String {
    if (priceFen == null) return ""
    val yuan = priceFen / 100
    val cents = priceFen % 100
    return "$yuan.${cents.toString().padStart(2, '0')}"
}

/**
 * 宽松价格解析：元转分，最多两位小数；无效/为空/超过两位小数/溢出 → -1。
 *
 * 纯字符串判定，不经浮点换算。
 */
fun parseYuanToFen(text: String): Int {
    // Only one leading plus sign is removed. A minus sign later fails the digit check, so negative
    // input returns -1.
    val trimmed = text.trim().removePrefix("+")
    if (trimmed.isEmpty()) return -1
    val dotIndex = trimmed.indexOf('.')
    // 出现第二个点 → 不是合法数字。
    if (dotIndex >= 0 && trimmed.indexOf('.', startIndex = dotIndex + 1) >= 0) return -1
    // A dot at either end is accepted: 12. gives 1200 fen and .5 gives 50 fen.
    val yuanPart = if (dotIndex >= 0) trimmed.substring(0, dotIndex) else trimmed
    val centsPart = if (dotIndex >= 0) trimmed.substring(dotIndex + 1) else ""
    if (yuanPart.isEmpty() && centsPart.isEmpty()) return -1 // 裸 "." 不是数字
    if (centsPart.length > 2) return -1
    if (!yuanPart.all { it in '0'..'9' }) return -1
    if (!centsPart.all { it in '0'..'9' }) return -1
    // With at most nine yuan digits, toLongOrNull always fits in Long and yuan * 100 stays far
    // below Long overflow, so the Int check below is the effective upper bound.
    if (yuanPart.length > 9) return -1
    val yuan = if (yuanPart.isEmpty()) 0L else yuanPart.toLongOrNull() ?: return -1
    // A single cents digit means tenths, so 5 is padded to 50.
    val cents = if (centsPart.isEmpty()) 0L else centsPart.padEnd(2, '0').toLong()
    val fen = yuan * 100 + cents
    // Example: 21474836.47 gives exactly Int.MAX_VALUE, while 21474836.48 exceeds it and returns
    // -1. Zero is a valid result here, but the screen's save handler turns it into null just like
    // an invalid price.
    if (fen > Int.MAX_VALUE) return -1
    return fen.toInt()
}

/**
 * Pads the hour to two digits and adds :00, so 8 gives 08:00 and an end hour of 24 gives 24:00.
 */
fun hourLabel(hour: Int): String = "${hour.toString().padStart(2, '0')}:00"
