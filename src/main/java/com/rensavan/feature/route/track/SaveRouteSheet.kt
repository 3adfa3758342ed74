/*
 * Shows a summary of a finished GPS track and lets the user save it either as a workout record or
 * as a named route, with both writes delegated to RouteRecordViewModel. The screen reads two model
 * flows: `saving`, which disables every save button while a write is running, and `ui`, which
 * supplies the optional completion percentage. Form inputs are plain `remember` state local to
 * this composable. A save only ends the screen when the model emits a success on `saveEvents`, and
 * a record save from a very short track goes through a confirmation dialog first.
 */
package com.rensavan.feature.route.track

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.IconButton
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.NavController

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbSegmentedControl
import com.rensavan.design.component.SbTextField
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.nav.popBackStackSafely

import org.koin.compose.koinInject

/**
 * Index-aligned with DIFFICULTY_VALUES: the segmented control shows these labels, and the selected
 * index picks the value sent to the model, so both lists must keep the same length and order.
 */
private val DIFFICULTY_OPTIONS = listOf("入门", "进阶", "高难")
private val DIFFICULTY_VALUES  = listOf("EASY", "MEDIUM", "HARD")

/**
 * The payload is only read here and is passed unchanged to whichever save method the user
 * triggers. The model defaults to a Koin-injected instance, so a caller or test can pass its own.
 */
@Composable
fun SaveRouteSheet(
    payload: GpsSavePayload,
    navController: NavController,
    model: RouteRecordViewModel = koinInject(),
) {
    // While `isSaving` is true, every save button is disabled, so repeated taps cannot start a
    // second save before the first one finishes.
    val isSaving      by model.saving.collectAsState()
    val uiState  by model.ui.collectAsState()
    // A null value hides the completion line entirely instead of showing an empty or zero
    // percentage.
    val completionPercent = uiState.completionPercent

    // Held with `remember` rather than `rememberSaveable`, so the name, difficulty, visibility and
    // dialog flag reset whenever this composable leaves composition.
    var showRouteForm  by remember { mutableStateOf(false) }
    var routeName      by remember { mutableStateOf("") }
    var difficultyIdx  by remember { mutableStateOf(0) }
    var isPublic       by remember { mutableStateOf(true) }
    var showShortConfirm by remember { mutableStateOf(false) }

    // The `Unit` key starts the collector once, and it runs for as long as the sheet stays
    // composed. Successes arrive here rather than from the button callbacks, so navigation waits
    // until the model reports a finished save.
    LaunchedEffect(Unit) {
        model.saveEvents.collect { event ->
            when (event) {
                is RecordSaveEvent.RecordSaved,
                is RecordSaveEvent.RouteSaved -> {
                    // Popping inclusively removes the "routes/record" destination and everything
                    // above it, including this sheet. On an Error event the user stays on the form
                    // and can retry.
                    navController.popBackStack("routes/record", inclusive = true)
                }
                is RecordSaveEvent.Error -> Unit
            }
        }
    }

    SbScreenScaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(saveRouteTitle, style = SbTypeGenerated.headlineSm, color = SbColors.Neutral.ink) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStackSafely() }) { backIcon() }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = SbColors.Neutral.surface,
                ),
            )
        },
        containerColor = SbColors.Neutral.background,
    ) { pad ->
        Column(
            modifier = Modifier.padding(pad).padding(horizontal = SbSpacingGenerated.lg).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
        ) {
            Spacer(Modifier.height(SbSpacingGenerated.sm))

            // ── Summary ──────────────────────────────────────────────────────
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
            ) {
                // Payload fields are Int: metres, seconds, and seconds per kilometre. Each one is
                // formatted by the matching extension at the end of this file.
                SummaryStat("距离", payload.distanceM.saveFormatKm())
                SummaryStat("时长", payload.elapsedSec.saveFormatElapsedSec())
                SummaryStat("配速", payload.paceSecPerKm.saveFormatPace())
            }

            if (completionPercent != null) {
                Text(
                    text = "完成 $completionPercent%",
                    style = SbTypeGenerated.bodyMd,
                    color = SbColors.Neutral.ink2,
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                )
            }

            // The record button below applies a short-track check: a distance under 50 m or a time
            // under 30 s, for example 40 m over 120 s, opens the confirmation dialog instead of
            // saving directly.
            Spacer(Modifier.height(SbSpacingGenerated.xs))

            // ── Primary action ────────────────────────────────────────────────
            SbButton(
                text = "保存运动记录",
                onClick = {
                    val tooShort = payload.distanceM < 50 || payload.elapsedSec < 30
                    if (tooShort) showShortConfirm = true
                    else model.saveRecord(payload)
                },
                variant = SbButtonVariant.Primary,
                enabled = !isSaving,
                modifier = Modifier.fillMaxWidth(),
            )

            // ── Secondary: save as route ─────────────────────────────────────
            SbButton(
                text = if (showRouteForm) "收起" else "另存为路线",
                onClick = { showRouteForm = !showRouteForm },
                variant = SbButtonVariant.Secondary,
                enabled = !isSaving,
                modifier = Modifier.fillMaxWidth(),
            )

            // The route form stays in composition only while expanded, but its values live in the
            // remembered state above. Collapsing and reopening therefore keeps the name typed so
            // far.
            if (showRouteForm) {
                Text("路线名称", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
                SbTextField(
                    value = routeName,
                    onValueChange = { routeName = it },
                    placeholder = "给这条路线取个名字",
                    modifier = Modifier.fillMaxWidth(),
                )

                Text("难度", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
                SbSegmentedControl(
                    options = DIFFICULTY_OPTIONS,
                    selectedIndex = difficultyIdx,
                    onSelect = { difficultyIdx = it },
                    modifier = Modifier.fillMaxWidth(),
                )

                // Visibility toggle
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Column {
                        Text("公开路线", style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink)
                        Text("开启后他人可发现此路线", style = SbTypeGenerated.labelSm, color = SbColors.Neutral.ink3)
                    }
                    Switch(
                        checked = isPublic,
                        onCheckedChange = { isPublic = it },
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = SbColors.Brand.primary,
                            checkedTrackColor = SbColors.Brand.primary.copy(alpha = 0.3f),
                        ),
                    )
                }

                // A blank name disables the button, and the click handler checks it again before
                // saving. The title is trimmed, so "  Ridge  " is saved as "Ridge".
                SbButton(
                    text = "保存到路线库",
                    onClick = {
                        if (routeName.isNotBlank()) {
                            // With difficultyIdx 1 and the switch off, this sends difficulty
                            // "MEDIUM" and visibility "PRIVATE".
                            model.saveAsRoute(
                                payload     = payload,
                                title       = routeName.trim(),
                                difficulty  = DIFFICULTY_VALUES[difficultyIdx],
                                visibility  = if (isPublic) "PUBLIC" else "PRIVATE",
                            )
                        }
                    },
                    variant = SbButtonVariant.Primary,
                    enabled = !isSaving && routeName.isNotBlank(),
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            Spacer(Modifier.height(SbSpacingGenerated.lg))
        }
    }

    // The dialog sits outside the scaffold so it draws over the whole screen. Confirming clears
    // the flag before calling saveRecord, and any dismissal only hides the dialog.
    if (showShortConfirm) {
        AlertDialog(
            onDismissRequest = { showShortConfirm = false },
            confirmButton = {
                TextButton(onClick = {
                    showShortConfirm = false
                    model.saveRecord(payload)
                }) { shortTrackConfirmText() }
            },
            dismissButton = {
                TextButton(onClick = { showShortConfirm = false }) { shortTrackDismissText() }
            },
            title = shortTrackDialogTitle,
            text = shortTrackDialogText,
        )
    }
}

/**
 * Stacks the bold value above its smaller label, centred, as one column of the summary row.
 */
@Composable
private fun SummaryStat(label: String, value: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
        Text(value, style = SbTypeGenerated.headlineMd, color = SbColors.Neutral.ink, fontWeight = FontWeight.Bold)
        Text(label, style = SbTypeGenerated.labelSm, color = SbColors.Neutral.ink2)
    }
}

/**
 * Below 1000 the value is shown in whole metres. From 1000 up, adding 50 before dividing by 100
 * rounds to the nearest 100 m: 1234 gives t=12 and "1.2 km", and 1950 gives t=20 and "2.0 km".
 */
private fun Int.saveFormatKm(): String = if (this >= 1000) {
    val t = (this + 50) / 100; "${t / 10}.${t % 10} km"
} else "$this m"

/**
 * Minutes are not rolled over into hours, so 3725 s gives 62 min and 5 s, shown as "62:05". Both
 * parts are zero-padded to at least two digits.
 */
private fun Int.saveFormatElapsedSec(): String {
    val m = this / 60; val s = this % 60
    return "${m.toString().padStart(2,'0')}:${s.toString().padStart(2,'0')}"
}

/**
 * A pace of zero or below, such as when no distance was covered, shows a dashed placeholder.
 * Otherwise 330 s/km is shown as 5'30"/km.
 */
private fun Int.saveFormatPace(): String = if (this <= 0) "--'--\"/km" else "${this/60}'${(this%60).toString().padStart(2,'0')}\"/km"
