/*
 * Shows a bottom sheet for one share target and turns each channel tap into a share request
 * through the view model, then passes the result to the caller. Every channel path calls
 * model.createShare with its channel constant. A null result posts a failure notice on the error
 * bus. A non-null result closes the sheet and then forwards the result, except copy-link, which
 * writes the short URL to the clipboard and leaves the sheet open. Tapping a chat target stores it
 * in confirmTarget, which opens ShareConfirmDialog; the dialog reads preview, previewFailed and
 * sending from the same UI state and sends through model.send.
 */
package com.rensavan.feature.share.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.core.network.error.notice
import com.rensavan.core.share.ShareCard
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbAvatar
import com.rensavan.design.component.SbAvatarSize
import com.rensavan.design.component.SbBottomSheet
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbTextField
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.share.data.CreateShareResult
import com.rensavan.feature.share.data.ShareChannels
import com.rensavan.feature.share.social.sheetActions
import com.rensavan.feature.share.social.SocialApp
import com.rensavan.feature.share.social.SocialShare
import com.rensavan.feature.share.social.WeChatScene
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.parameter.parametersOf

// region 分享面板（ShareSheet，主入口）
/**
 * 分享面板主入口（点任意分享触发页出）。自持 [ShareSheetViewModel] 并拉取
 * targets/预览；onSystemShare / onWeChat / onPoster / onMore 由调用方接通真实业务。
 */
@Composable
fun ShareSheet(
    target: ShareTargetRef,
    onDismiss: () -> Unit,
    onMore: () -> Unit,
    onSystemShare: (String) -> Unit,
    onWeChat: (WeChatScene, CreateShareResult) -> Unit,
    onPoster: (CreateShareResult) -> Unit,
) {
    // The key joins target type and id, so each distinct target gets its own view model instance,
    // and parametersOf hands the target to its construction.
    val model: ShareSheetViewModel = koinViewModel(
        key = "share-${target.type}-${target.id}",
        parameters = { parametersOf(target) },
    )
    // Each new value emitted by model.ui recomposes both the sheet and the confirmation dialog
    // below.
    val state by model.ui.collectAsState()
    val errorBus: ErrorEventBus = koinInject()
    val clipboard = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    val social: SocialShare = koinInject()
    // remember has no keys, so the action list and the WeChat availability check behind it are
    // computed once, when the sheet first composes.
    val actions = remember { sheetActions(wechat = social.isAvailable(SocialApp.WECHAT)) }
    // 接收方选择：点 targets 列触发二次确认弹窗
    var confirmTarget by remember { mutableStateOf<ShareChatTarget?>(null) }

    // Because it is keyed on Unit, loadTargets runs once when the sheet enters composition, not on
    // each recomposition.
    LaunchedEffect(Unit) { model.loadTargets() }

    SbBottomSheet(onDismiss = onDismiss) {
        // Each success path calls onDismiss before the caller's callback, so the sheet is already
        // closing when, say, the system chooser opens. Failure paths leave the sheet up and only
        // post a notice.
        ShareSheetContent(
            state = state,
            model = model,
            onSendChat = { confirmTarget = it },
            onSystemShare = {
                model.createShare(ShareChannels.SYSTEM_SHEET) { result ->
                    if (result != null) { onDismiss(); onSystemShare(result.shortUrl) }
                    else scope.launch { errorBus.notice("分享创建失败") }
                }
            },
            onWeChat = { scene ->
                val channel =
                    if (scene == WeChatScene.SESSION) ShareChannels.WECHAT_SESSION else ShareChannels.WECHAT_TIMELINE
                model.createShare(channel) { result ->
                    if (result != null) { onDismiss(); onWeChat(scene, result) }
                    else scope.launch { errorBus.notice("分享创建失败") }
                }
            },
            onPoster = {
                model.createShare(ShareChannels.POSTER) { result ->
                    if (result != null) { onDismiss(); onPoster(result) }
                    else scope.launch { errorBus.notice("海报生成失败") }
                }
            },
            onCopyLink = {
                model.createShare(ShareChannels.COPY_LINK) { result ->
                    if (result != null) scope.launch {
                        // The clipboard write and the confirmation notice run in the same launched
                        // coroutine, so the notice follows the write.
                        clipboard.setText(AnnotatedString(result.shortUrl))
                        errorBus.notice("链接已复制")
                    } else scope.launch { errorBus.notice("分享创建失败") }
                }
            },
            onMore = onMore,
            actions = actions,
        )
    }

    // 二次确认弹窗（真实卡片预览 + 可选留言）
    confirmTarget?.let { picked ->
        ShareConfirmDialog(
            preview = state.preview,
            previewFailed = state.previewFailed,
            onRetryPreview = { model.loadPreview() },
            receivers = listOf(picked),
            sending = state.sending,
            onDismiss = { confirmTarget = null },
            onSend = { note ->
                model.send(listOf(picked.key), note) { msg, ok ->
                    errorBus.notice(msg)
                    // Only a successful send clears confirmTarget and closes the sheet. On failure
                    // the dialog stays open with the typed note, so the user can send again after
                    // reading the notice.
                    if (ok) { confirmTarget = null; onDismiss() }
                }
            },
        )
    }
}

/** 分享通道入口：图标 + 文案，加载中禁用点击。 */
@Composable
internal fun ShareAction(glyph: ShareGlyph, label: String, loading: Boolean, onClick: () -> Unit) {
    // While loading is true the column ignores taps and the label reads as a waiting text, so this
    // channel's onClick cannot fire again until loading ends.
    Column(
        modifier = Modifier.clickable(enabled = !loading, onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
    ) {
        ShareChannelIcon(glyph = glyph, size = 48.dp)
        Text(
            text = if (loading) "请稍候" else label,
            style = SbTypeGenerated.labelMd,
            color = SbColors.Neutral.ink2,
        )
    }
}
// endregion

// region 二次确认弹窗（ShareConfirmDialog）
@Composable
fun ShareConfirmDialog(
    preview: ShareCard?,
    previewFailed: Boolean,
    onRetryPreview: () -> Unit,
    receivers: List<ShareChatTarget>,
    sending: Boolean,
    onDismiss: () -> Unit,
    onSend: (note: String) -> Unit,
) {
    // The note lives only while the dialog is composed. ShareSheet removes the dialog when
    // confirmTarget becomes null, so reopening it starts with an empty note.
    var note by remember { mutableStateOf("") }
    // Send is enabled only when a preview is present and sending is false. A null preview keeps it
    // disabled, whether the preview is still loading or has failed.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            SbButton("发送", onClick = { onSend(note) }, enabled = preview != null && !sending, loading = sending)
        },
        dismissButton = {
            SbButton("取消", onClick = onDismiss, variant = SbButtonVariant.Ghost)
        },
        title = { Text("发送给 ${receivers.size} 个会话", style = SbTypeGenerated.titleMd) },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
                horizontalAlignment = Alignment.Start,
            ) {
                // 接收方缩略列：最多显示 9 个头像
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
                ) {
                    // The avatar row is capped at nine while the title counts every receiver. For
                    // example, twelve receivers show nine avatars under a title of 12; ShareSheet
                    // always passes one receiver.
                    receivers.take(9).forEach { rcv ->
                        SbAvatar(imageUrl = rcv.avatarUrl, size = SbAvatarSize.Sm, fallbackText = rcv.title)
                    }
                }
                // 卡片真实预览（复用聊天同一 ShareCardBubble，所见即所发）
                if (preview != null) {
                    // The no-op onClick keeps the preview bubble from reacting to taps inside the
                    // dialog.
                    ShareCardBubble(card = preview, enabled = true, onClick = {})
                } else if (previewFailed) {
                    // This branch runs only when preview is null and previewFailed is set. A
                    // loaded preview takes precedence even if previewFailed is also true.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                    ) {
                        Text("卡片生成失败", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink3)
                        // This retry text is the only control that calls onRetryPreview, which
                        // ShareSheet wires to model.loadPreview.
                        Text(
                            "重试",
                            style = SbTypeGenerated.labelMd,
                            color = SbColors.Brand.primary,
                            modifier = Modifier.clickable(onClick = onRetryPreview),
                        )
                    }
                } else {
                    // Shown while the preview is null and no failure is flagged.
                    Text("正在生成卡片…", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink3)
                }
                // 可选留言，最长 200 字
                SbTextField(
                    value = note,
                    onValueChange = { note = it.take(200) },
                    placeholder = "给朋友留言（选填）",
                    maxLength = 200,
                )
            }
        },
        containerColor = SbColors.Neutral.surface,
    )
}
// endregion
