/*
 * Edits the user's sport preferences: a scrollable list of chosen sports, each with a level
 * control and a remove button, then a category picker for adding more, then a save button. All
 * data lives in SportPrefEditViewModel; this screen collects its items, saving and pendingAdd
 * flows and forwards every edit as a call on the model. Adding takes two steps: tapping a sport
 * calls beginAdd, and whenever pendingAdd is non-null a level sheet is shown whose confirm calls
 * confirmAdd with the chosen level name and whose dismiss calls cancelAdd. Toast messages from the
 * model are kept locally and cleared after two seconds.
 */
package com.rensavan.feature.profile.sportpref

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.koin.compose.viewmodel.koinViewModel
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbLevelSheet
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbSegmentedControl
import com.rensavan.design.component.SbToast
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.match.data.model.SkillLevel
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.match.ui.SportCategoryPicker
import com.rensavan.feature.match.ui.sportAccent
import com.rensavan.feature.match.ui.sportIcon
import com.rensavan.feature.profile.data.model.SportPref
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest

/**
 * Labels for the level control. The selected position is used directly as an index into
 * SkillLevel.entries, and a SkillLevel's ordinal is used as the position, so these labels line up
 * with the enum by index.
 */
private val LEVEL_LABELS = listOf("入门", "进阶", "高级")

@Composable
fun SportPrefEditScreen(
    onDone: () -> Unit,
    model: SportPrefEditViewModel = koinViewModel(),
) {
    val items by model.items.collectAsState()
    val saving by model.saving.collectAsState()
    val pendingAdd by model.pendingAdd.collectAsState()
    var toastMsg by remember { mutableStateOf<String?>(null) }
    // Index into SkillLevel.entries picked in the level sheet but not yet confirmed; it stays
    // local and reaches the model only through confirmAdd.
    var pendingLevelIndex by remember { mutableIntStateOf(1) }  // 默认进阶

    // Keyed on Unit, so load runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { model.load() }
    // collectLatest overwrites toastMsg with each message, so a newer toast replaces one still on
    // screen.
    LaunchedEffect(model) { model.toast.collectLatest { toastMsg = it } }

    // 每次打开 level sheet（pendingAdd 变非 null）重置为"进阶"默认位
    LaunchedEffect(pendingAdd) {
        // Resets only when the sheet opens; when pendingAdd returns to null the last index is
        // kept, but it is reset again before the next sheet shows.
        if (pendingAdd != null) pendingLevelIndex = 1
    }

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "运动偏好",
                action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, onDone, "返回"),
            )
        },
        containerColor = SbColors.Neutral.surface,
    ) { padding ->
        Box(Modifier.fillMaxSize()) {
            Column(Modifier.fillMaxSize().padding(padding)) {
                // 已选列表（每行 = 运动图标与名称 + 级别 segmented + 移除按钮）
                Column(
                    Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = SbSpacingGenerated.lg)
                        .padding(top = SbSpacingGenerated.md)
                ) {
                    // Shows the chosen count against 5; for example, three prefs render as 3/5.
                    Text(
                        text = "已选 · ${items.size}/5",
                        color = SbColors.Neutral.ink,
                        style = SbTypeGenerated.labelMd,
                    )
                    Spacer(Modifier.height(SbSpacingGenerated.xs))
                    Text(
                        text = "入门 偶尔玩 · 进阶 每周规律、动作熟练 · 高级 竞技/可指导",
                        color = SbColors.Neutral.ink3,
                        style = SbTypeGenerated.labelSm,
                    )
                    // With no items only the headings show, and the save button below is disabled.
                    if (items.isNotEmpty()) {
                        Spacer(Modifier.height(SbSpacingGenerated.md))
                        items.forEachIndexed { i, pref ->
                            val type = SportType.entries.firstOrNull { it.name == pref.sportType }
                            // valueOf throws on an unknown level string, so runCatching falls back
                            // to position 1, the same default the level sheet starts with.
                            val levelIndex = runCatching { SkillLevel.valueOf(pref.skillLevel).ordinal }
                                .getOrDefault(1)
                            if (type != null) {
                                SelectedSportRow(
                                    sport = type,
                                    levelIndex = levelIndex,
                                    onLevelSelected = { idx ->
                                        model.setLevel(
                                            pref.sportType,
                                            SkillLevel.entries[idx].name,
                                        )
                                    },
                                    onRemove = { model.remove(pref.sportType) },
                                )
                                // The gap is placed only between rows, so none follows the last
                                // one.
                                if (i < items.size - 1) {
                                    Spacer(Modifier.height(SbSpacingGenerated.sm))
                                }
                            }
                        }
                    }
                    Spacer(Modifier.height(SbSpacingGenerated.md))
                }

                // 添加：选一个分类 → 弹出级别选择
                Text(
                    text = "添加运动",
                    modifier = Modifier.padding(
                        horizontal = SbSpacingGenerated.lg,
                        vertical = SbSpacingGenerated.xs,
                    ),
                    color = SbColors.Neutral.ink,
                    style = SbTypeGenerated.labelMd,
                )
                // A sport already in items is drawn checked; a tap on any sport, checked or not,
                // goes to beginAdd.
                SportCategoryPicker(
                    isSelected = { s -> items.any { it.sportType == s.name } },
                    onSport = { s -> model.beginAdd(s) },
                    showCheck = true,
                    modifier = Modifier.weight(1f),
                )

                // 底部保存
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.md)
                ) {
                    // Disabled while saving or when items is empty, so an empty set cannot be
                    // saved; save receives onDone, which leaves it to the model when to close the
                    // screen.
                    SbButton(
                        text = if (saving) "保存中..." else "保存",
                        onClick = { model.save(onDone) },
                        modifier = Modifier.fillMaxWidth(),
                        variant = SbButtonVariant.Primary,
                        enabled = !saving && items.isNotEmpty(),
                    )
                }
            }

            // Drawn after the main Column inside the Box, so the toast overlays the content near
            // the bottom.
            toastMsg?.let { msg ->
                Box(Modifier.align(Alignment.BottomCenter).padding(bottom = SbSpacingGenerated.xxxl)) {
                    SbToast(message = msg)
                }
                // Keyed on the message, so a different message restarts the two-second timer;
                // setting toastMsg to null then removes both the toast and this effect.
                LaunchedEffect(msg) {
                    delay(2000)
                    toastMsg = null
                }
            }

            // 选运动 → 弹级别面板
            pendingAdd?.let { sport ->
                SbLevelSheet(
                    sportLabel = sport.label,
                    selected = pendingLevelIndex,
                    onSelect = { pendingLevelIndex = it },  // 只选中，不保存
                    onConfirm = { model.confirmAdd(SkillLevel.entries[pendingLevelIndex].name) },
                    onDismiss = { model.cancelAdd() },
                )
            }
        }
    }
}

/**
 * Draws one chosen sport as an icon in its accent colour, a fixed-width name, a three-option level
 * control that takes the remaining width, and a remove button; it holds no state and only passes
 * levelIndex and the callbacks through.
 */
@Composable
private fun SelectedSportRow(
    sport: SportType,
    levelIndex: Int,
    onLevelSelected: (Int) -> Unit,
    onRemove: () -> Unit,
) {
    val accent = sportAccent(sport)
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Icon(
            imageVector = sportIcon(sport),
            contentDescription = sport.label,
            modifier = Modifier.size(20.dp),
            tint = accent,
        )
        Spacer(Modifier.width(SbSpacingGenerated.xs))
        // The fixed 56dp width keeps the level controls aligned across rows whatever the name
        // length.
        Text(
            text = sport.label,
            modifier = Modifier.width(56.dp),
            color = SbColors.Neutral.ink,
            style = SbTypeGenerated.bodyMd,
        )
        Spacer(Modifier.width(SbSpacingGenerated.sm))
        SbSegmentedControl(
            options = LEVEL_LABELS,
            selectedIndex = levelIndex,
            onSelect = onLevelSelected,
            modifier = Modifier.weight(1f),
        )
        IconButton(
            onClick = onRemove,
            modifier = Modifier.size(36.dp),
        ) {
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = "删除 ${sport.label}",
                modifier = Modifier.size(18.dp),
                tint = SbColors.Neutral.ink3,
            )
        }
    }
}
