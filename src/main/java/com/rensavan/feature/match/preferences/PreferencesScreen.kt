/*
 * Renders the sport-preference editor: the chosen sports with a level control each, a picker for
 * adding more, and a save button, all fed by state flows from PreferencesViewModel. Picking a
 * sport calls beginAdd, and while pendingAdd is non-null a level sheet is shown whose confirm
 * passes the chosen level to confirmAdd and whose dismiss calls cancelAdd. Levels travel between
 * UI and model as positions: the current level is shown by its ordinal, and a tapped index is
 * turned back into SkillLevel.entries[index]. Toast messages and the saved signal are collected in
 * effects keyed on the model, and each saved emission pops the back stack.
 */
package com.rensavan.feature.match.preferences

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
import androidx.navigation.NavController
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
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.match.data.model.SkillLevel
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.match.ui.SportCategoryPicker
import com.rensavan.feature.match.ui.UiState
import com.rensavan.feature.match.ui.sportAccent
import com.rensavan.feature.match.ui.sportIcon
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import org.koin.compose.viewmodel.koinViewModel

/**
 * Matched to SkillLevel by position: a level's ordinal picks its label and a tapped index goes
 * back through SkillLevel.entries, so this order must follow the enum's declaration order.
 */
private val LEVEL_LABELS = listOf("入门", "进阶", "高级")

@Composable
fun PreferencesScreen(
    navController: NavController,
    model: PreferencesViewModel = koinViewModel(),
) {
    // Read as a map from sport to level: rows destructure its entries and the picker tests keys
    // with `in`, so its iteration order sets the row order.
    val selected by model.selected.collectAsState()
    val pendingAdd by model.pendingAdd.collectAsState()
    val ui by model.ui.collectAsState()
    // Non-null only while a toast is on screen; the timed effect below sets it back to null.
    var toastMsg by remember { mutableStateOf<String?>(null) }
    // Index into SkillLevel.entries for the add sheet; it lives in the screen, not the model,
    // until confirmAdd receives the resolved level.
    var pendingLevelIndex by remember { mutableIntStateOf(1) }

    // Keyed on the model so one collector runs per view model; a new message replaces the one
    // shown, but an identical message arriving while it is still shown leaves the state, and so
    // the 2000 ms timer, unchanged.
    LaunchedEffect(model) { model.toast.collectLatest { toastMsg = it } }
    // The emitted value is ignored; every emission navigates back once.
    LaunchedEffect(model) { model.saved.collectLatest { navController.popBackStackSafely() } }
    // Runs whenever pendingAdd changes and resets to index 1 only when a new sport is pending, so
    // a level picked for one sport is not carried into the next add.
    LaunchedEffect(pendingAdd) { if (pendingAdd != null) pendingLevelIndex = 1 }

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "我的运动偏好",
                action = IconAction(
                    icon = Icons.AutoMirrored.Filled.ArrowBack,
                    onClick = { navController.popBackStackSafely() },
                    contentDescription = "返回",
                ),
            )
        },
        containerColor = SbColors.Neutral.surface,
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
            ) {
                // 已选运动
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = SbSpacingGenerated.lg)
                        .padding(top = SbSpacingGenerated.md),
                ) {
                    // Shows the map's current size against 5; the count here is display only.
                    Text(
                        text = "已选 · ${selected.size}/5",
                        color = SbColors.Neutral.ink,
                        style = SbTypeGenerated.labelMd,
                    )
                    Spacer(Modifier.height(SbSpacingGenerated.xs))
                    Text(
                        text = "入门 偶尔玩 · 进阶 每周规律、动作熟练 · 高级 竞技/可指导",
                        color = SbColors.Neutral.ink3,
                        style = SbTypeGenerated.labelSm,
                    )
                    if (selected.isNotEmpty()) {
                        Spacer(Modifier.height(SbSpacingGenerated.md))
                        // The index is used only to place spacers between rows: with three rows,
                        // indices 0 and 1 get a spacer and the last does not. A segment tap maps
                        // its index to SkillLevel.entries and calls setLevel, and the close button
                        // calls toggleSport for that sport.
                        selected.entries.forEachIndexed { index, (sport, level) ->
                            SelectedSportRow(
                                sport = sport,
                                level = level,
                                onLevelChange = { model.setLevel(sport, SkillLevel.entries[it]) },
                                onRemove = { model.toggleSport(sport) },
                            )
                            if (index < selected.size - 1) Spacer(Modifier.height(SbSpacingGenerated.sm))
                        }
                    }
                    Spacer(Modifier.height(SbSpacingGenerated.md))
                }

                // 添加运动区
                Text(
                    text = "添加运动",
                    modifier = Modifier.padding(
                        horizontal = SbSpacingGenerated.lg,
                        vertical = SbSpacingGenerated.xs,
                    ),
                    color = SbColors.Neutral.ink,
                    style = SbTypeGenerated.labelMd,
                )
                // Sports already in the map are marked as selected; weight(1f) gives the picker
                // all the height left between the selected list and the save button.
                SportCategoryPicker(
                    isSelected = { it in selected },
                    onSport = { model.beginAdd(it) },
                    modifier = Modifier.weight(1f),
                )

                // 底部保存 CTA
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.md),
                ) {
                    // While ui is Loading the button is disabled and its label changes, so save
                    // cannot be tapped again until ui leaves Loading.
                    SbButton(
                        text = if (ui is UiState.Loading) "保存中..." else "保存",
                        onClick = { model.save() },
                        modifier = Modifier.fillMaxWidth(),
                        variant = SbButtonVariant.Primary,
                        enabled = ui !is UiState.Loading,
                    )
                }
            }

            // Drawn as a later child of the outer Box, so it sits above the content, anchored to
            // the bottom.
            toastMsg?.let {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = SbSpacingGenerated.xxxl),
                ) { SbToast(message = it) }
                // Keyed on the message: a different message cancels this wait and starts a fresh
                // 2000 ms for the new one.
                LaunchedEffect(it) { delay(2000); toastMsg = null }
            }

            // level sheet：添加前可选等级，默认 进阶
            pendingAdd?.let { sport ->
                SbLevelSheet(
                    sportLabel = sport.label,
                    selected = pendingLevelIndex,
                    onSelect = { pendingLevelIndex = it },
                    onConfirm = {
                        model.confirmAdd(SkillLevel.entries[pendingLevelIndex])
                    },
                    onDismiss = { model.cancelAdd() },
                )
            }
        }
    }
}

/** 已选运动行：彩色图标 + 标签 + 等级分段 + 删除按钮 */
@Composable
private fun SelectedSportRow(
    sport: SportType,
    level: SkillLevel,
    onLevelChange: (Int) -> Unit,
    onRemove: () -> Unit,
) {
    // The accent colour is used only to tint the sport icon.
    val accent = sportAccent(sport)
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = sportIcon(sport),
            contentDescription = sport.label,
            modifier = Modifier.size(20.dp),
            tint = accent,
        )
        Spacer(Modifier.width(SbSpacingGenerated.xs))
        // A fixed 56 dp width keeps the level controls lined up across rows whatever the label
        // length.
        Text(
            text = sport.label,
            modifier = Modifier.width(56.dp),
            color = SbColors.Neutral.ink,
            style = SbTypeGenerated.bodyMd,
        )
        Spacer(Modifier.width(SbSpacingGenerated.sm))
        // weight(1f) takes the width left after the icon, the label, the spacers and the 36 dp
        // remove button; the reported index is passed through to the caller unchanged.
        SbSegmentedControl(
            options = LEVEL_LABELS,
            selectedIndex = level.ordinal,
            onSelect = onLevelChange,
            modifier = Modifier.weight(1f),
        )
        // Calls back to the screen, which toggles the sport and so removes it from the map.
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
