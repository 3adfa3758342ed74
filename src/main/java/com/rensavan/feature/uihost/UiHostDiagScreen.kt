/*
 * Builds a diagnostics screen over the host controller and DiagRecorder. It collects the
 * recorder's entries and auto-fix flag as Compose state, reads a text snapshot from the
 * controller, and lays everything out in titled blocks with action buttons. Each host action
 * records a host event, calls the controller, then bumps a counter so the snapshot is read again.
 * The timeline text is rebuilt from dump() whenever the entries value changes, and the copy button
 * copies that same string.
 */
package com.rensavan.feature.uihost

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

/**
 * 宿主诊断页：展示 [UiHostControllerHolder] 当前控制器的平台 / 版本 / 快照，
 * 提供宿主层操作（重建根布局、刷新窗口附着），以及 [DiagRecorder] 事件时间线的复制与清空。
 */
@Composable
fun UiHostDiagScreen(onBackClick: () -> Unit) {
    // The controller is read from the holder on every recomposition, but the snapshot below is
    // only re-read when the refresh counter changes.
    val controller = UiHostControllerHolder.controller
    val entries by DiagRecorder.entries.collectAsState()
    val disableAutoFix by DiagRecorder.disableAutoFix.collectAsState()
    // Bumped after a host action so the snapshot is read again.
    val refresh = remember { mutableIntStateOf(0) }
    // Keyed on the counter alone, so a new entries value or any other recomposition reuses the
    // last snapshot. For example, one rebuild press moves the counter from 0 to 1, and snapshot()
    // runs once more.
    val snapshot = remember(refresh.intValue) { controller.snapshot() }
    // dump() runs again only when entries emits a new value. The copy button uses this string, so
    // what is copied matches what is shown.
    val timeline = remember(entries) { DiagRecorder.dump() }
    val clipboard = LocalClipboardManager.current

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                "宿主诊断",
                action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, onBackClick, "返回"),
            )
        },
    ) { innerPadding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(SbSpacingGenerated.lg),
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
        ) {
            DiagBlock("宿主") {
                DiagLine("平台", controller.platformLabel())
                DiagLine("版本", controller.versionLabel())
                Text(snapshot, style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm)) {
                // The recorder call comes before the controller call, so the event is logged even
                // if the controller call throws. The counter bump comes last, after the controller
                // call returns.
                SbButton(
                    text = "重建根布局",
                    onClick = {
                        DiagRecorder.host("diag rebuildRoot")
                        controller.rebuildRootAfterOperatorLogin()
                        refresh.intValue++
                    },
                    modifier = Modifier.weight(1f),
                    variant = SbButtonVariant.Secondary,
                )
                SbButton(
                    text = "刷新窗口附着",
                    onClick = {
                        DiagRecorder.host("diag refreshWindow")
                        controller.refreshWindowAttachment()
                        refresh.intValue++
                    },
                    modifier = Modifier.weight(1f),
                    variant = SbButtonVariant.Secondary,
                )
            }
            DiagBlock("自动修复") {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "禁用自动修复",
                        style = SbTypeGenerated.bodyLg,
                        color = SbColors.Neutral.ink,
                        modifier = Modifier.weight(1f),
                    )
                    // The switch writes straight into the recorder's flow, and checked comes back
                    // through collectAsState, so the switch follows the flow rather than any local
                    // state.
                    Switch(
                        checked = disableAutoFix,
                        onCheckedChange = { DiagRecorder.disableAutoFix.value = it },
                    )
                }
            }
            // The title shows the live entry count against the recorder's capacity. With 12
            // entries, for example, it reads 12 over CAPACITY.
            DiagBlock("事件时间线（${entries.size}/${DiagRecorder.CAPACITY}）") {
                // Monospace keeps every character the same width, so the dumped lines line up.
                Text(
                    timeline,
                    color = SbColors.Neutral.ink2,
                    fontSize = 11.sp,
                    fontFamily = FontFamily.Monospace,
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm)) {
                SbButton(
                    text = "复制",
                    onClick = { clipboard.setText(AnnotatedString(timeline)) },
                    modifier = Modifier.weight(1f),
                )
                // Clearing only calls the recorder. The count and the timeline text update when
                // the entries flow emits its next value.
                SbButton(
                    text = "清空",
                    onClick = { DiagRecorder.clear() },
                    modifier = Modifier.weight(1f),
                    variant = SbButtonVariant.Danger,
                )
            }
        }
    }
}

/**
 * Puts a title above a rounded surface panel. The panel clips before drawing its background, so
 * the background follows the rounded corners. Padding comes after the background, so the content
 * sits inside the coloured area.
 */
@Composable
private fun DiagBlock(title: String, content: @Composable () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
        Text(title, style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink3)
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(SbRadiusGenerated.md))
                .background(SbColors.Neutral.surface)
                .padding(SbSpacingGenerated.md),
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
        ) { content() }
    }
}

/**
 * The label takes the leftover width, so the value stays at its natural width against the right
 * edge.
 */
@Composable
private fun DiagLine(label: String, value: String) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, style = SbTypeGenerated.bodyLg, color = SbColors.Neutral.ink, modifier = Modifier.weight(1f))
        Text(value, style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
    }
}
