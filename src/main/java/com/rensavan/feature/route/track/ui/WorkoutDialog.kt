/*
 * Provides an end-confirmation title and a generic modal dialog. endConfirmTitle picks the
 * short-record title when either limit is missed; e.g. 1200 m in 20 s gets it because 20 is under
 * 30. WorkoutDialog shows a centered title and subtitle, an optional row of stat columns, and a
 * row of equal-width pill buttons, each calling its own onClick. dismissOnOutside governs both
 * back press and outside taps.
 */
package com.rensavan.feature.route.track.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.rensavan.design.SbColors
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.common.warm.WarmColors

/** 结束确认标题：距离不足 50m 或时长不足 30s 时提示记录较短。 */
fun endConfirmTitle(distanceM: Int, elapsedSec: Int): String =
    if (distanceM < 50 || elapsedSec < 30) "记录较短，确定结束？" else "确定结束运动？"

/**
 * 运动弹窗：标题、说明、一行数据（[stats] 为空时不显示）与一排按钮（primary 为暖色实心，其余描边）。
 * [dismissOnOutside] 为 true 时点外部或返回键调用 [onDismiss]。
 */
@Composable
fun WorkoutDialog(
    title: String,
    subtitle: String,
    stats: List<DialogStat>,
    buttons: List<DialogButton>,
    onDismiss: () -> Unit,
    dismissOnOutside: Boolean,
) {
    // onDismiss is always handed to the Dialog, but with dismissOnOutside false neither back press
    // nor outside taps trigger it, so only button callbacks can close it.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnBackPress = dismissOnOutside, dismissOnClickOutside = dismissOnOutside),
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(22.dp))
                .background(Color.White)
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(title, color = SbColors.Neutral.ink, style = RaceText.heavy(18f), textAlign = TextAlign.Center)
            Text(subtitle, color = SbColors.Neutral.ink2, fontSize = 13.sp, textAlign = TextAlign.Center)
            if (stats.isNotEmpty()) {
                // SpaceEvenly puts equal gaps around the stat columns, so one stat sits centered
                // and three share the width evenly.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                    stats.forEach { s ->
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // plain switches the value from the 26 Bebas display style to the
                            // smaller heavy 16 style.
                            Text(
                                s.value,
                                color = SbColors.Neutral.ink,
                                style = if (s.plain) RaceText.heavy(16f) else RaceText.bebas(26f),
                            )
                            // An empty label is skipped, so the value alone forms the column.
                            if (s.label.isNotEmpty()) Text(s.label, color = SbColors.Neutral.ink3, fontSize = 11.sp)
                        }
                    }
                }
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                buttons.forEach { b ->
                    val shape = RoundedCornerShape(999.dp)
                    // weight(1f) gives every button an equal share after the 10dp gaps; e.g. two
                    // buttons each take half. Primary buttons get the gradient fill and white
                    // text, and the others a 1dp divider outline. The 999dp radius is clamped to
                    // half the height, which yields a full pill.
                    Box(
                        Modifier
                            .weight(1f)
                            .height(46.dp)
                            .clip(shape)
                            .then(
                                if (b.primary) Modifier.background(WarmColors.gradient)
                                else Modifier.border(1.dp, WarmColors.divider, shape),
                            )
                            .clickable(onClick = b.onClick),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            b.text,
                            color = if (b.primary) Color.White else SbColors.Neutral.ink,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
        }
    }
}
