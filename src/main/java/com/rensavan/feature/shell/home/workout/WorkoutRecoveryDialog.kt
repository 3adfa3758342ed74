/*
 * Builds and shows the dialog offered for a recovered workout. recoveryDialogModel turns a
 * RecoveredWorkout into a title, body, stats and an ordered action list, and picks the wording by
 * whether the workout is finished or can continue. WorkoutRecoveryDialog renders that model
 * through WorkoutDialog. A remembered confirmDiscard flag swaps in a confirmation dialog, so
 * DISCARD reaches onAction only after a second tap.
 */
package com.rensavan.feature.shell.home.workout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import com.rensavan.core.platform.epochMillis
import com.rensavan.feature.route.replay.formatDuration
import com.rensavan.feature.route.replay.workoutSubtitle
import com.rensavan.feature.route.track.RecoveredWorkout
import com.rensavan.feature.route.track.sportVerb
import com.rensavan.feature.route.track.ui.DialogButton
import com.rensavan.feature.route.track.ui.DialogStat
import com.rensavan.feature.route.track.ui.WorkoutDialog
import com.rensavan.feature.route.track.ui.formatKm2

import kotlinx.datetime.TimeZone

/** 恢复弹窗的整体内容，正文说法随情形变（canContinue / finished）。纯逻辑、可单测。 */
internal fun recoveryDialogModel(
    r: RecoveredWorkout,
    nowMs: Long = epochMillis(),
    zone: TimeZone = TimeZone.currentSystemDefault(),
): RecoveryDialogModel {
    // All three cases share these stats; the third combines sport type, start time, now and zone
    // into one plain line.
    val stats = listOf(
        DialogStat(value = formatKm2(r.distanceM), label = "公里"),
        DialogStat(value = formatDuration(r.elapsedSec), label = "时长"),
        DialogStat(value = workoutSubtitle(r.sportType, r.startedAtMs, nowMs, zone),
            plain = true),
    )
    // finished is checked before canContinue, so a finished workout only ever offers SAVE, even if
    // canContinue is also true.
    return when {
        r.finished -> RecoveryDialogModel(
            title = "上次的运动还没保存",
            body = "这次运动已经结束，还没有保存。",
            stats = stats,
            actions = listOf(RecoveryAction.SAVE),
            discardLabel = "放弃",
        )
        // A leading "已" is stripped from the sport verb before it goes into the body; a verb
        // without it is used as is.
        r.canContinue -> RecoveryDialogModel(
            title = "上次运动意外中断",
            body = "轨迹已帮你保住，可以接着${sportVerb(r.sportType).removePrefix("已")}，或现在结束保存。",
            stats = stats,
            actions = listOf(RecoveryAction.CONTINUE, RecoveryAction.FINISH),
            discardLabel = "放弃这次运动",
        )
        else -> RecoveryDialogModel(
            title = "上次运动意外中断",
            body = "轨迹已帮你保住，可以现在结束保存。",
            stats = stats,
            actions = listOf(RecoveryAction.FINISH),
            discardLabel = "放弃这次运动",
        )
    }
}

/** 恢复弹窗壳逻辑走 WorkoutDialog，内容（[recoveryDialogModel]）独立可测。 */
@Composable
fun WorkoutRecoveryDialog(
    recovered: RecoveredWorkout,
    onAction: (RecoveryAction) -> Unit,
    onDismiss: () -> Unit,
) {
    // The model is rebuilt on every recomposition with the current time and system zone.
    val model = recoveryDialogModel(recovered)
    // The flag starts false and survives recomposition through remember.
    var confirmDiscard by remember { mutableStateOf(false) }

    if (confirmDiscard) {
        // Both "返回" and an outside tap only clear the flag, returning to the main dialog without
        // calling onDismiss.
        WorkoutDialog(
            title = "放弃这次运动？",
            subtitle = "放弃后轨迹找不回",
            stats = emptyList(),
            buttons = listOf(
                DialogButton("返回", primary = false) { confirmDiscard = false },
                DialogButton("放弃", primary = true) { onAction(RecoveryAction.DISCARD) },
            ),
            onDismiss = { confirmDiscard = false },
            dismissOnOutside = true,
        )
        // Returning here keeps the main dialog hidden while the confirmation is up.
        return
    }

    // Only the first action is primary, e.g. CONTINUE when both CONTINUE and FINISH are offered.
    WorkoutDialog(
        title = model.title,
        subtitle = model.body,
        stats = model.stats,
        // The discard button comes last, after the action buttons.
        buttons = model.actions.mapIndexed { i, a ->
            DialogButton(a.label, primary = i == 0) { onAction(a) }
        } + DialogButton(
            text = model.discardLabel,
            primary = false,
            onClick = { confirmDiscard = true },
        ),
        onDismiss = onDismiss,
        dismissOnOutside = true,
    )
}
