package com.rensavan.feature.share.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ClipboardManager
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.feature.share.data.CreateShareResult
import com.rensavan.feature.share.social.SheetAction
import com.rensavan.feature.share.social.WeChatScene
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Renders one share action per list index. Each tap handler is remembered, so recomposition reuses
 * it until a captured dependency changes.
 */
private class ActionItemRenderer(
    private val items: List<SheetAction>,
    private val coroutineScope: CoroutineScope,
    private val vm: ShareSheetViewModel,
    private val clipboard: ClipboardManager,
    private val bus: ErrorEventBus,
    private val onDismiss: () -> Unit,
    private val onSystemShare: (CreateShareResult) -> Unit,
    private val onWeChat: (WeChatScene, CreateShareResult) -> Unit,
    private val onPoster: (CreateShareResult) -> Unit,
    private val uiDelegate: State<ShareSheetUiState>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items, or the lookup throws. The when must cover every
        // SheetAction.
        when (items[index]) {
            SheetAction.COPY_LINK -> ShareAction(
                ShareGlyph.COPY_LINK,
                "复制链接",
                uiDelegate.value.busyChannel == "COPY_LINK",
                remember(coroutineScope, vm, clipboard, bus, onDismiss) {
                    copyLinkClick(coroutineScope, vm, clipboard, bus, onDismiss)
                },
            )

            SheetAction.SYSTEM_SHARE -> ShareAction(
                ShareGlyph.SYSTEM_SHARE,
                "系统分享",
                uiDelegate.value.busyChannel == "SYSTEM_SHEET",
                remember(coroutineScope, vm, onDismiss, onSystemShare) {
                    systemShareClick(coroutineScope, vm, onDismiss, onSystemShare)
                },
            )

            SheetAction.WECHAT_SESSION -> ShareAction(
                ShareGlyph.WECHAT,
                "微信好友",
                uiDelegate.value.busyChannel == "WECHAT_SESSION",
                remember(coroutineScope, vm, onDismiss, onWeChat) {
                    weChatSessionClick(coroutineScope, vm, onDismiss, onWeChat)
                },
            )

            SheetAction.WECHAT_TIMELINE -> ShareAction(
                ShareGlyph.MOMENTS,
                "朋友圈",
                uiDelegate.value.busyChannel == "WECHAT_TIMELINE",
                remember(coroutineScope, vm, onDismiss, onWeChat) {
                    {
                        // The suspending link lookup runs in the caller's scope, so composition
                        // never waits on it.
                        coroutineScope.launch {
                            // A null link leaves the sheet open and skips the hand-off. Otherwise
                            // the sheet closes before the result is passed on.
                            vm.link("WECHAT_TIMELINE")?.let {
                                onDismiss()
                                onWeChat(WeChatScene.TIMELINE, it)
                            }
                        }
                    }
                },
            )

            SheetAction.POSTER -> ShareAction(
                ShareGlyph.POSTER,
                "生成海报",
                uiDelegate.value.busyChannel == "POSTER",
                remember(coroutineScope, vm, onDismiss, onPoster) {
                    {
                        coroutineScope.launch {
                            // Same null rule as the timeline action: no link means no dismissal.
                            vm.link("POSTER")?.let {
                                onDismiss()
                                onPoster(it)
                            }
                        }
                    }
                },
            )
        }
    }
}
