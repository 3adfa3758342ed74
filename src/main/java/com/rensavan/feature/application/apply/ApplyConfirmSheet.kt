/*
 * Shows a bottom sheet for inviting the user identified by femaleUid, with all state held in
 * ApplyConfirmViewModel. The sheet renders the model's ui state and sends every edit back to it:
 * choosing a preset note or none, typing a custom note, changing the plan, and tapping send.
 * One-off events from the model's events flow become host callbacks for toasts, closing and the L2
 * requirement. No state is held locally.
 */
package com.rensavan.feature.application.apply

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbBottomSheet
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbTextField
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.match.invite.plan.InvitePlanSection

import kotlinx.coroutines.flow.collectLatest

import org.koin.compose.viewmodel.koinViewModel

// 选 TA 确认弹窗：文案库预设 + 选填附言 + 加场地；
// L2 不满足时关闭弹窗并回调 onL2Required。
@Composable
fun ApplyConfirmSheet(
    femaleUid: String,
    onDismiss: () -> Unit,
    onToast: (String) -> Unit,
    onL2Required: () -> Unit,
    onSubmitted: () -> Unit,
    model: ApplyConfirmViewModel = koinViewModel(),
) {
    // Every change to the model's ui state recomposes the sheet.
    val ui by model.ui.collectAsState()

    // The Unit key runs load once each time the sheet enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { model.load() }

    // Keyed on the model, so event collection restarts only if a different view model instance is
    // supplied.
    LaunchedEffect(model) {
        model.events.collectLatest { event ->
            when (event) {
                // The sheet closes before onL2Required runs, so the host's L2 flow does not appear
                // under an open sheet.
                ApplyConfirmEvent.L2Required -> {
                    onDismiss()
                    onL2Required()
                }
                is ApplyConfirmEvent.Toast -> onToast(event.message)
                is ApplyConfirmEvent.Submitted -> {
                    // Submitted and CloseWithToast are handled the same way: show the message,
                    // then call onSubmitted. The sheet does not call onDismiss itself, so closing
                    // is up to the host.
                    onToast(event.message)
                    onSubmitted()
                }
                is ApplyConfirmEvent.CloseWithToast -> {
                    onToast(event.message)
                    onSubmitted()
                }
            }
        }
    }

    SbBottomSheet(onDismiss, true) {
        // The scrollable part uses weight(1f, fill = false). It takes only the height it needs, up
        // to what is left, so the send button below it always stays visible.
        Column(Modifier.fillMaxWidth()) {
            // 可滚动的内容区，按钮固定在底部
            Column(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = SbSpacingGenerated.lg),
                verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
            ) {
                Spacer(Modifier.height(SbSpacingGenerated.xs))
                Text("邀请 TA 一起运动", style = SbTypeGenerated.titleMd)
                Text(
                    "对方接受前你无法主动发送消息",
                    style = SbTypeGenerated.bodyMd,
                    color = SbColors.Neutral.ink2,
                )

                // 文案库预设选项 + 不选（可空）
                Spacer(Modifier.height(SbSpacingGenerated.xs))
                // The "no note" row shows as selected only when no preset is chosen and the note
                // is blank. For example, with selectedTextId null and note "hi", no row is
                // selected.
                NoteOptionRow(
                    text = "没有特别附言",
                    selected = ui.selectedTextId == null && ui.note.isBlank(),
                    onClick = { model.select(null) },
                )
                // One radio row per preset text, matched to the selection by id, so at most one
                // preset row is selected at a time.
                ui.texts.forEach { t ->
                    NoteOptionRow(
                        text = t.content,
                        selected = ui.selectedTextId == t.id,
                        onClick = { model.select(t.id) },
                    )
                }

                // 自定义附言
                SbTextField(
                    value = ui.note,
                    onValueChange = { model.setNote(it) },
                    placeholder = "自己写点什么…（提交需通过审核）",
                    singleLine = false,
                    minLines = 3,
                    modifier = Modifier.fillMaxWidth(),
                )

                // 加场地
                Spacer(Modifier.height(SbSpacingGenerated.xs))
                // Plan changes go straight to model.onPlan. The displayed plan always comes from
                // ui.plan.
                InvitePlanSection(ui.plan, null, model::onPlan)
                Spacer(Modifier.height(SbSpacingGenerated.xs))
            }

            // The button shows loading while ui.submitting is true. Each tap passes femaleUid to
            // submit.
            SbButton(
                text = "发送邀请",
                onClick = { model.submit(femaleUid) },
                loading = ui.submitting,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.md),
            )
        }
    }
}

/**
 * The row and its RadioButton share one onClick, so tapping either the text or the circle selects
 * the option.
 */
@Composable
private fun NoteOptionRow(text: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = SbSpacingGenerated.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected, onClick = onClick)
        Text(text, style = SbTypeGenerated.bodyLg)
    }
}
