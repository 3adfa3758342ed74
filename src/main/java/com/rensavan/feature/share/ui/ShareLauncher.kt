/*
 * Wires a share launcher into Compose: open() stores a target, and the share sheet stays shown
 * until that target is cleared. Sheet callbacks wait 300 ms, then do one of three things: share
 * text through the platform, send a web card to WeChat, or set poster state, which shows the
 * poster dialog. When login is required, open() calls the login callback and no sheet appears.
 */
package com.rensavan.feature.share.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.core.network.error.notice
import com.rensavan.feature.common.nav.navigateSafely
import com.rensavan.feature.share.data.CreateShareResult
import com.rensavan.feature.share.image.loadBitmapForDrawing
import com.rensavan.feature.share.image.webThumbJpeg
import com.rensavan.feature.share.platform.rememberSharePlatform
import com.rensavan.feature.share.poster.PosterDialog
import com.rensavan.feature.share.social.SocialShare
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.compose.koinInject

/**
 * open() only wraps the pair in a ShareTargetRef and hands it to the callback that
 * rememberShareLauncher supplies.
 */
class ShareLauncher(
    private val onOpen: (ShareTargetRef) -> Unit,
) {
    fun open(type: String, id: String) = onOpen(ShareTargetRef(type, id))
}

/**
 * 统一分享入口：持有分享目标与海报状态；需要登录时改调 onNeedLogin。
 */
@Composable
fun rememberShareLauncher(
    nav: NavController,
    loginRequired: Boolean,
    onNeedLogin: () -> Unit,
): ShareLauncher {
    val platform = rememberSharePlatform()
    val share = koinInject<SocialShare>()
    val bus = koinInject<ErrorEventBus>()
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    // While non-null, the sheet is composed; dismiss and More both reset it to null.
    var target by remember { mutableStateOf<ShareTargetRef?>(null) }
    // 非空 → 弹海报弹窗（来自 ShareSheet 的 onPoster）
    var poster by remember { mutableStateOf<CreateShareResult?>(null) }

    target?.let { t ->
        ShareSheet(
            target = t,
            onDismiss = { target = null },
            onMore = {
                target = null
                nav.navigateSafely("share/pick?type=${t.type}&id=${t.id}")
            },
            onSystemShare = {
                scope.launch {
                    // This coroutine runs in the launcher's own scope, so it keeps going after the
                    // sheet leaves composition.
                    delay(300)
                    platform.shareText(it)
                }
            },
            // 点微信 → 分享网页卡片到微信（封面缩略图取不到时不带图），打不开则提示
            onWeChat = { scene, r ->
                scope.launch {
                    delay(300)
                    // The thumbnail is best-effort: no cover URL, a load over 3 s, or any
                    // exception gives null, and the card is then sent without an image.
                    val firstCover = try {
                        r.card.coverUrl?.let { url ->
                            val bmp = withTimeoutOrNull(3_000) { loadBitmapForDrawing(ctx, url) }
                            bmp?.let { withContext(Dispatchers.Default) { webThumbJpeg(it) } }
                        }
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so the generic catch below cannot swallow it.
                        throw e
                    } catch (_: Exception) {
                        null
                    }
                    // A thrown error is treated like a false return, so both lead to the notice.
                    val opened = try {
                        share.shareWebToWeChat(
                            scene,
                            r.url,
                            r.card.title,
                            r.card.summary,
                            thumbJpeg = firstCover,
                        )
                    } catch (e: CancellationException) {
                        throw e
                    } catch (_: Exception) {
                        false
                    }
                    if (!opened) bus.notice("未能打开微信")
                }
            },
            // 延 300ms 后弹分享海报弹窗
            onPoster = { r -> scope.launch { delay(300); poster = r } },
        )
    }

    // The dialog is composed apart from the sheet, so it can still appear after the sheet's target
    // is cleared.
    poster?.let { PosterDialog(result = it, onDismiss = { poster = null }) }

    // The launcher is rebuilt only when loginRequired or onNeedLogin changes; its lambda writes
    // the remembered state, so a cached instance still opens the sheet.
    return remember(loginRequired, onNeedLogin) {
        ShareLauncher { t ->
            if (loginRequired) onNeedLogin() else target = t
        }
    }
}
