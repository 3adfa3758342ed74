/*
 * Renders the court management screen for one venue: it loads the courts through the view model,
 * then shows a spinner, a placeholder when the feature is off, or a list of courts with status
 * chips. All court data comes from the view model's state flow. The screen keeps only UI state
 * locally: which court is being edited, the draft values, and whether the add sheet or the disable
 * confirmation is open. Edits and additions go to model.updateCourt and model.addCourt, and a
 * change in saveSuccessTick closes the sheets afterwards. Switching an enabled court off goes
 * through a confirmation modal before any update call.
 */
package com.rensavan.feature.venue.operate.courts

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.koin.compose.viewmodel.koinViewModel
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.ModalAction
import com.rensavan.design.component.SbBottomSheet
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbModal
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTextField
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.shell.coming.ComingSoonScreen
import com.rensavan.feature.venue.booking.api.dto.VenueCourtDto

/**
 * VenueCourtManageScreen — 场地管理。
 *
 * - 功能关闭时显示 [ComingSoonScreen] 占位。
 * - 列出每个场地及启用/停用标签；点选一行打开 [SbBottomSheet]，可改名并切换启用；
 *   启用 → 停用需经 [SbModal] 确认。
 * - "添加场地" 打开添加面板，默认名为 `N号场`。
 */
@Composable
fun VenueCourtManageScreen(
    venueId: String,
    onBack: () -> Unit,
    model: VenueCourtManageViewModel = koinViewModel(),
) {
    // Every read of state.value below recomposes the screen when the view model emits new state,
    // so loading, saving and the court list stay current.
    val state = model.state.collectAsState()
    // A non-null value means the edit sheet is open for that court; setting it back to null is the
    // only way the edit sheet closes.
    var editingCourt by remember { mutableStateOf<VenueCourtDto?>(null) }
    // This is keyed on editingCourt, so selecting a different court rebuilds the draft from that
    // court's name, or an empty string when none is selected.
    var nameDraft by remember(editingCourt) { mutableStateOf(editingCourt?.name ?: "") }
    // This is also keyed on editingCourt; with no court selected it defaults to true, which
    // matches a fresh, enabled draft.
    var enabledDraft by remember(editingCourt) { mutableStateOf(editingCourt?.enabled ?: true) }
    // A non-null value shows the disable confirmation modal for that court; it is set only from
    // the edit sheet's save button.
    var deletingCourt by remember { mutableStateOf<VenueCourtDto?>(null) }
    var addSheetOpen by remember { mutableStateOf(false) }
    // 默认名取现有场地数 + 1。
    val defaultAddName = remember(state.value.courts) { "${state.value.courts.size + 1}号场" }
    // Keyed on addSheetOpen, so each open or close resets the draft; with 3 courts loaded, opening
    // the sheet starts the field at "4号场".
    var newName by remember(addSheetOpen) { mutableStateOf(defaultAddName) }

    // This runs once per venueId, so recomposition does not reload; a new venueId triggers a fresh
    // load.
    androidx.compose.runtime.LaunchedEffect(venueId) { model.load(venueId) }
    // Close the sheets on save success.
    androidx.compose.runtime.LaunchedEffect(state.value.saveSuccessTick) {
        // The effect reruns whenever the tick changes, and the > 0 check keeps the initial zero
        // from closing anything on first composition. Each successful save is expected to raise
        // the tick.
        if (state.value.saveSuccessTick > 0) {
            // Both sheets are cleared because either an edit or an add may have produced the
            // success.
            editingCourt = null
            addSheetOpen = false
        }
    }

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "场地管理",
                action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, onBack, "返回"),
            )
        },
        containerColor = SbColors.Neutral.background,
    ) { padding ->
        when {
            // Loading is checked first, so a spinner wins even when featureOff or courts are also
            // set.
            state.value.loading -> {
                Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = SbColors.Brand.primary)
                }
            }
            // When the feature is off, the list and the add button are not rendered, so no add or
            // edit can start from this screen.
            state.value.featureOff -> {
                Box(Modifier.fillMaxSize().padding(padding)) {
                    ComingSoonScreen(
                        title = "场馆经营即将开放",
                        subtitle = "场地管理功能正在内测，敬请期待。",
                    )
                }
            }
            else -> {
                Column(Modifier.fillMaxSize().padding(padding)) {
                    // weight(1f) gives the list all the height the Column has left, so it scrolls
                    // instead of growing past the screen.
                    LazyColumn(
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(
                            horizontal = SbSpacingGenerated.lg,
                            vertical = SbSpacingGenerated.md,
                        ),
                        verticalArrangement = Arrangement.spacedBy(0.dp),
                    ) {
                        // Keying items by court id keeps each row's identity stable when the list
                        // is reloaded or reordered after a save.
                        items(
                            items = state.value.courts,
                            key = { it.id },
                        ) { court ->
                            CourtRow(
                                dto = court,
                                onClick = {
                                    editingCourt = court
                                    nameDraft = court.name
                                    enabledDraft = court.enabled
                                },
                            )
                        }

                        // The add button sits as the last list item, so it scrolls with the courts
                        // rather than being pinned.
                        item {
                            Spacer(Modifier.height(SbSpacingGenerated.lg))
                            // Resetting newName here makes the sheet open with the current
                            // default, even if an earlier draft was left behind.
                            SbButton(
                                text = "添加场地",
                                onClick = {
                                    newName = defaultAddName
                                    addSheetOpen = true
                                },
                                modifier = Modifier.fillMaxWidth(),
                                variant = SbButtonVariant.Secondary,
                            )
                        }
                    }
                }
            }
        }
    }

    // ── Edit sheet ──
    editingCourt?.let { court ->
        SbBottomSheet(
            onDismiss = { editingCourt = null },
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = SbSpacingGenerated.lg)
                    .padding(bottom = SbSpacingGenerated.xl),
                verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.lg),
            ) {
                Text(
                    text = "编辑场地",
                    style = SbTypeGenerated.headlineMd,
                    color = SbColors.Neutral.ink,
                )
                SbTextField(
                    value = nameDraft,
                    onValueChange = { nameDraft = it },
                    label = "场地名称",
                    placeholder = "如 3号场",
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "已开放",
                        style = SbTypeGenerated.bodyMd,
                        color = SbColors.Neutral.ink2,
                    )
                    Switch(
                        checked = enabledDraft,
                        onCheckedChange = { enabledDraft = it },
                    )
                }
                // The warning appears only for an enabled-to-disabled change; re-enabling or
                // renaming shows nothing extra.
                if (court.enabled && !enabledDraft) {
                    Text(
                        text = "停用后该场地未来未售场次将关闭，已预订不受影响",
                        style = SbTypeGenerated.labelMd,
                        color = SbColors.Neutral.ink3,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // Disabled while a save is in flight, which stops duplicate update calls from
                // repeated taps.
                SbButton(
                    text = "保存",
                    enabled = !state.value.saving,
                    loading = state.value.saving,
                    onClick = {
                        // 启用 → 停用前先弹 SbModal 确认。
                        if (court.enabled && !enabledDraft) {
                            // Nothing is saved here; the modal takes over, and the edit sheet
                            // stays open underneath with its drafts.
                            deletingCourt = court
                        } else {
                            // A blank name is sent as null, so clearing the field does not submit
                            // an empty name. Disabled-to-enabled and name-only changes save
                            // directly without confirmation.
                            model.updateCourt(
                                venueId = venueId,
                                courtId = court.id,
                                name = nameDraft.takeIf { it.isNotBlank() },
                                enabled = enabledDraft,
                            )
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }

    // ── Add court sheet ──
    if (addSheetOpen) {
        SbBottomSheet(
            onDismiss = { addSheetOpen = false },
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = SbSpacingGenerated.lg)
                    .padding(bottom = SbSpacingGenerated.xl),
                verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.lg),
            ) {
                Text(
                    text = "添加场地",
                    style = SbTypeGenerated.headlineMd,
                    color = SbColors.Neutral.ink,
                )
                SbTextField(
                    value = newName,
                    onValueChange = { newName = it },
                    label = "场地名称",
                    placeholder = defaultAddName,
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                // As in the edit sheet, a blank name becomes null before reaching addCourt, and
                // the button is locked while saving.
                SbButton(
                    text = "保存",
                    enabled = !state.value.saving,
                    loading = state.value.saving,
                    onClick = {
                        model.addCourt(
                            venueId = venueId,
                            name = newName.takeIf { it.isNotBlank() },
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }

    // ── Disable confirm modal ──
    deletingCourt?.let { court ->
        SbModal(
            title = "停用场地",
            description = "停用后该场地未来未售场次将关闭，已预订不受影响",
            primaryAction = ModalAction(
                label = "确认停用",
                isDanger = true,
                onClick = {
                    deletingCourt = null
                    editingCourt = null
                    model.updateCourt(
                        venueId = venueId,
                        courtId = court.id,
                        name = null,
                        enabled = false,
                    )
                },
            ),
            secondaryAction = ModalAction(
                label = "取消",
                onClick = { deletingCourt = null },
            ),
            onDismiss = { deletingCourt = null },
        )
    }
}

@Composable
internal fun CourtRow(
    dto: VenueCourtDto,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the whole padded row area, not just the text, responds to
    // taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(
                horizontal = SbSpacingGenerated.lg,
                vertical = SbSpacingGenerated.md,
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the name take all remaining width, pushing the status chip to the right
        // edge.
        Text(
            text = dto.name,
            style = SbTypeGenerated.bodyMd,
            color = SbColors.Neutral.ink,
            modifier = Modifier.weight(1f),
        )
        CourtStatusChip(enabled = dto.enabled)
    }
}

@Composable
private fun CourtStatusChip(enabled: Boolean) {
    // The Triple is destructured into label, background and text colour. An enabled court gets the
    // success colour at 10% alpha behind full-strength success text; a disabled court gets the
    // divider colour with ink3 text.
    val (label, bg, fg) = if (enabled) {
        Triple(
            "启用",
            SbColors.Semantic.success.copy(alpha = 0.1f),
            SbColors.Semantic.success,
        )
    } else {
        Triple(
            "已停用",
            SbColors.Neutral.divider,
            SbColors.Neutral.ink3,
        )
    }
    // The background is applied before padding, so the pill shape covers the padding and the label
    // sits inside it.
    Text(
        text = label,
        style = SbTypeGenerated.labelSm,
        color = fg,
        modifier = Modifier
            .background(bg, RoundedCornerShape(SbRadiusGenerated.pill))
            .padding(horizontal = SbSpacingGenerated.sm, vertical = 4.dp),
    )
}
