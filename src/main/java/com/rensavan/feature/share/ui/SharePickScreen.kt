/*
 * Lets the user search and pick several conversations to share the injected target to, then
 * confirm and send from a dialog. The view model loads targets once on entry and publishes them
 * through its ui state flow. The search text, the chosen keys and the dialog flag are local
 * remembered state. Send first asks the view model for a preview and then opens the dialog. That
 * dialog sends the chosen keys with a note, shows the result message, and leaves the screen only
 * when every send succeeded.
 */
package com.rensavan.feature.share.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.core.network.error.notice
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbAvatar
import com.rensavan.design.component.SbAvatarSize
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTextField
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.nav.popBackStackSafely
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * 分享选会话。`ref` 是分享目标，经 koinViewModel + parametersOf(ref) 注入。
 * 可多选会话，点发送后弹出确认弹层。
 */
@Composable
fun SharePickScreen(nav: NavController, ref: ShareTargetRef) {
    // key 绑分享目标（type+id）：换目标得到全新 VM 实例，旧目标的状态不带入新目标。
    val vm: ShareSheetViewModel = koinViewModel(key = "share-${ref.type}-${ref.id}") {
        // The target reaches the view model's constructor as a Koin parameter, so each view model
        // instance serves exactly one target.
        parametersOf(ref)
    }
    // Every loading, failure, preview and sending flag read below comes from this one state
    // snapshot, and each new emission recomposes the screen.
    val ui by vm.ui.collectAsState()
    // The bus is used only to show notices: selection-limit warnings and send results.
    val bus = koinInject<ErrorEventBus>()

    // These use remember rather than rememberSaveable, so the search text, selection and dialog
    // flag reset whenever the screen leaves composition.
    var query by remember { mutableStateOf("") }
    // Selection is stored as target keys in a list, so the same key works for the row check mark
    // and for the dialog's receivers.
    var selected by remember { mutableStateOf(listOf<String>()) }
    var confirming by remember { mutableStateOf(false) }

    // The Unit key runs this once per entry into composition; the retry box below calls
    // loadTargets again itself.
    LaunchedEffect(Unit) { vm.loadTargets() }

    // Filtering runs again on each recomposition. The query is trimmed only for matching, so "
    // Lab " matches "lab chat", and a blank query shows every target.
    val shown = ui.targets.filter {
        query.isBlank() || it.title.contains(query.trim(), ignoreCase = true)
    }

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "选择会话",
                action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, { popBackStackSafely(nav) }, "返回"),
            )
        },
        bottomBar = {
            Box(
                modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(SbSpacingGenerated.lg),
            ) {
                SbButton(
                    "发送(${selected.size})",
                    {
                        // 点发送才拉预览
                        vm.loadPreview()
                        // Opening the dialog right after requesting the preview means it can
                        // appear while the preview is still loading and fill in once ui updates.
                        confirming = true
                    },
                    enabled = selected.isNotEmpty(),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
    ) { pad ->
        Column(modifier = Modifier.fillMaxSize().padding(pad)) {
            SbTextField(
                query, { query = it }, Modifier.fillMaxWidth().padding(SbSpacingGenerated.lg, SbSpacingGenerated.sm),
                label = "搜索", leadingIcon = Icons.Filled.Search,
            )
            // Branch order matters: the retry box appears only when loading failed and nothing is
            // cached. If old targets exist, the list or empty state is shown despite the failure.
            when {
                // 拉失败且无可用目标：重试入口
                ui.targetsFailed && ui.targets.isEmpty() -> Box(
                    Modifier.fillMaxWidth().clickable { vm.loadTargets() }.padding(SbSpacingGenerated.xxl),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("会话加载失败，点此重试", color = SbColors.Brand.primary, style = SbTypeGenerated.bodyMd)
                }
                // 无可显示会话：加载中不显示空态，按是否在搜索区分文案
                shown.isEmpty() -> {
                    // While loading, an empty result draws nothing at all, so the placeholder text
                    // does not flash.
                    if (!ui.targetsLoading) {
                        Box(
                            Modifier.fillMaxWidth(),
                            contentAlignment = Alignment.Center,
                        ) {
                            SbEmptyState(if (query.isBlank()) "还没有可以发送的会话" else "没有找到相关会话")
                        }
                    }
                }
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    // Keying rows by target key keeps each row's identity stable when the search
                    // filter adds or removes items.
                    items(shown, key = { it.key }) {
                        val checked = it.key in selected
                        Row(
                            modifier = Modifier.fillMaxWidth()
                                .clickable {
                                    // The toggle logic lives outside the composable. It returns
                                    // the new key list plus an over-limit flag, and the list is
                                    // assigned back to trigger recomposition.
                                    val r = toggleSelection(selected, it.key)
                                    selected = r.selected
                                    if (r.overLimit) bus.notice("最多选择 9 个会话")
                                }
                                .padding(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.md),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
                        ) {
                            SbAvatar(it.avatarUrl, size = SbAvatarSize.Md, fallbackText = it.title)
                            Text(
                                it.title, style = SbTypeGenerated.titleMd, color = SbColors.Neutral.ink,
                                 modifier = Modifier.weight(1f),
                                maxLines = 1, overflow = TextOverflow.Ellipsis,
                            )
                            // 多选状态对读屏可见：图标描述带上已选/未选
                            val stateDesc = if (checked) "已选" else "未选"
                            Icon(
                                if (checked) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked,
                                contentDescription = stateDesc,
                                tint = if (checked) SbColors.Brand.primary else SbColors.Neutral.ink3,
                                modifier = Modifier.size(24.dp),
                            )
                        }
                    }
                }
            }
        }
    }

    if (confirming) {
        // Receivers are taken from the full target list, not the filtered one, so choices hidden
        // by the current search still appear in the dialog.
        val picked = ui.targets.filter { it.key in selected }
        ShareConfirmDialog(
            preview = ui.preview,
            previewFailed = ui.previewFailed,
            onRetryPreview = { vm.loadPreview() },
            receivers = picked,
            sending = ui.sending,
            onDismiss = { confirming = false },
            onSend = { note ->
                vm.send(selected, note) { msg, allDone ->
                    bus.notice(msg)
                    // When some sends fail, confirming and selected stay as they are, so the user
                    // can press send again from the same dialog.
                    if (allDone) {
                        confirming = false
                        // The dialog flag is cleared before navigating back, so the dialog is not
                        // drawn again while the screen is leaving.
                        popBackStackSafely(nav)
                    }
                    // 未全部成功时留在弹层
                }
            },
        )
    }
}
