/*
 * Shows a dialog that turns a CreateShareResult into a share poster and sends it to the share
 * targets available on the device. A LaunchedEffect keyed on `attempt` loads the optional cover
 * and renders the poster bitmap with the QR painter, fonts and sport icons. It then encodes the
 * bitmap to JPEG off the main thread and publishes the outcome through `poster`. The UI reads
 * `poster` to show a loading text, a retry link or the image, and enables the target row only when
 * a JPEG exists. Tapping a target calls `run`, which is guarded by `busy` and dispatches in the
 * composition's coroutine scope. Each retry increments `attempt`, which restarts the effect.
 */
package com.rensavan.feature.share.poster

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.core.network.error.notice
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.activity.race.rememberRaceFonts
import com.rensavan.feature.match.ui.sportIcon
import com.rensavan.feature.share.data.CreateShareResult
import com.rensavan.feature.share.image.encodeJpeg
import com.rensavan.feature.share.image.loadBitmapForDrawing
import com.rensavan.feature.share.social.PosterAction
import com.rensavan.feature.share.social.SaveResult
import com.rensavan.feature.share.social.SocialApp
import com.rensavan.feature.share.social.SocialShare
import com.rensavan.feature.share.social.WeChatScene
import com.rensavan.feature.share.social.posterActions
import com.rensavan.feature.share.ui.ShareChannelIcon
import com.rensavan.feature.share.ui.ShareGlyph
import io.github.alexzhirkevich.qrose.rememberQrCodePainter
import io.github.alexzhirkevich.qrose.options.QrErrorCorrectionLevel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.compose.koinInject

/**
 * 分享海报弹窗：加载封面、生成海报与 JPEG，再按平台可用的端
 * （保存 / 微信好友·朋友圈 / 抖音 / 小红书 / 更多）分发。
 */
@Composable
fun PosterDialog(result: CreateShareResult, onDismiss: () -> Unit) {
    val share = koinInject<SocialShare>()
    val bus = koinInject<ErrorEventBus>()
    val context = LocalContext.current
    val measurer = rememberTextMeasurer()
    // The painter encodes `result.url` with medium error correction and is drawn into the poster
    // bitmap by renderPoster, not shown on its own.
    val qr = rememberQrCodePainter(result.url) { errorCorrectionLevel = QrErrorCorrectionLevel.Medium }
    val fonts = rememberRaceFonts()
    // 海报字体取自赛事字体：heavy / body / mono。
    val posterFonts = remember(fonts) { PosterFonts(fonts.heavy, fonts.body, fonts.mono) }
    // 矢量 → Painter 须在组合中求出，再传给 renderPoster 绘制。
    val heroIcons = POSTER_HERO_SPORTS.map { rememberVectorPainter(sportIcon(it)) }

    // 分发动作在此作用域中启动。
    val scope = rememberCoroutineScope()
    // 重试次数：自增会重新触发下方渲染 LaunchedEffect。
    var attempt by remember { mutableIntStateOf(0) }
    // This single state drives both the poster area and whether the target row is enabled; it
    // starts as Loading so the first frame shows the placeholder.
    var poster by remember { mutableStateOf<PosterState>(PosterState.Loading) }
    // 单次分发在飞标志：防连点，结束后放行。
    var busy by remember { mutableStateOf(false) }

    /**
     * 执行一次海报分发动作，单次在飞（busy 时忽略）：保存写系统相册，微信/抖音/小红书直传 JPEG，
     * 更多走系统分享。失败给可见提示，异常兜同样提示，结束后解锁。
     */
    fun run(action: PosterAction, jpeg: ByteArray) {
        // The flag is checked and set synchronously before launching, so a second tap that lands
        // before the coroutine starts is dropped.
        if (busy) return
        busy = true

        // rememberCoroutineScope cancels this job when the dialog leaves composition; the finally
        // block still clears `busy` in that case.
        scope.launch {
            try {
                when (action) {
                    // UNSUPPORTED and FAILED share one message; only DENIED points the user at
                    // system settings.
                    PosterAction.SAVE -> bus.notice(
                        when (share.saveImageToAlbum(jpeg)) {
                            SaveResult.SAVED -> "已保存到相册"
                            SaveResult.UNSUPPORTED -> "保存失败，请稍后再试"
                            SaveResult.DENIED -> "没有相册权限，请在系统设置中允许嗒搭添加照片"
                            SaveResult.FAILED -> "保存失败，请稍后再试"
                        },
                    )

                    // Friends and Moments differ only in the WeChatScene passed; a false return
                    // means the app could not be opened.
                    PosterAction.WECHAT_SESSION ->
                        if (!share.shareImageToWeChat(WeChatScene.SESSION, jpeg)) bus.notice("未能打开微信")

                    PosterAction.WECHAT_TIMELINE ->
                        if (!share.shareImageToWeChat(WeChatScene.TIMELINE, jpeg)) bus.notice("未能打开微信")

                    PosterAction.DOUYIN -> if (!share.shareImageToDouyin(jpeg)) bus.notice("未能打开抖音")

                    // Xiaohongshu also receives the card's title and summary alongside the image.
                    PosterAction.XHS ->
                        if (!share.shareImageToXhs(jpeg, result.card.title, result.card.summary)) bus.notice("未能打开小红书")

                    // The return value is not checked here, so this branch shows a notice only if
                    // the call throws.
                    PosterAction.MORE -> share.shareImageSystem(jpeg)
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so closing the dialog mid-share does not surface the
                // generic failure notice.
                throw e
            } catch (_: Exception) {
                bus.notice("操作失败，请稍后再试")
            } finally {
                busy = false
            }
        }
    }

    // The first composition runs this once. Later runs happen only when `attempt` changes, which
    // is the retry path from the Failed text.
    LaunchedEffect(attempt) {
        // Resetting to Loading makes a retry show the progress text instead of the old failure.
        poster = PosterState.Loading
        try {
            // 封面加载超时或失败时不带封面继续生成。
            val cover = try {
                // A null coverUrl skips loading entirely and the poster is rendered without a
                // cover.
                result.card.coverUrl?.let {
                    // After 5000 ms this yields null rather than throwing, so a slow cover only
                    // drops the image.
                    withTimeoutOrNull(5_000) {
                        loadBitmapForDrawing(context, posterCoverUrl(it))
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // This inner catch keeps cover errors from reaching the outer catch, which would
                // mark the whole poster Failed.
                null
            }
            // Rendering runs directly in the effect's context; only the JPEG encoding below is
            // moved to Dispatchers.Default.
            val bitmap = renderPoster(
                content = posterContentOf(result.card, result.url),
                cover = cover,
                qr = qr,
                measurer = measurer,
                fonts = posterFonts,
                icons = heroIcons,
            )
            // JPEG 编码放到 Default 线程；编码结果为空视同失败。
            val out = withContext(Dispatchers.Default) {
                // The bitmap is kept for display and the encoded bytes for sharing, so encoding
                // runs once per attempt.
                bitmap.encodeJpeg(quality = 90)
            }
            poster =
                if (out.isEmpty()) PosterState.Failed
                else PosterState.Ready(bitmap, out)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // Any render or encode error ends in Failed, which shows the tap-to-retry text.
            poster = PosterState.Failed
        }
    }

    // Availability is computed once per dialog composition with no keys, so installing an app
    // while the dialog is open does not add its target.
    val actions = remember {
        posterActions(
            canSave = share.canSaveToAlbum,
            wechat = share.isAvailable(SocialApp.WECHAT),
            douyin = share.isAvailable(SocialApp.DOUYIN),
            xhs = share.isAvailable(SocialApp.XHS),
        )
    }

    // Back press or an outside tap calls onDismiss; closing the dialog cancels any in-flight
    // render or share.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(SbColors.Neutral.surface)
                .verticalScroll(rememberScrollState())
                .padding(SbSpacingGenerated.lg),
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // 海报区：就绪时按位图宽高比，Loading/Failed 用 3:4 占位。
            val h = poster
            // A Ready bitmap sets the box's ratio, e.g. 1080×1920 gives 0.5625. Otherwise the 0.75
            // placeholder keeps the layout from collapsing.
            val placeholderRatio = if (h is PosterState.Ready) {
                (h.bitmap.width.toFloat() / h.bitmap.height)
            } else {
                3f / 4f
            }
            Box(
                modifier = Modifier.fillMaxWidth().aspectRatio(placeholderRatio),
                contentAlignment = Alignment.Center,
            ) {
                when (h) {
                    PosterState.Loading -> Text(
                        "正在生成海报…",
                        style = SbTypeGenerated.labelMd,
                        color = SbColors.Neutral.ink3
                    )

                    // Incrementing `attempt` restarts the LaunchedEffect keyed on it.
                    PosterState.Failed -> Text(
                        "海报生成失败，点此重试",
                        style = SbTypeGenerated.labelMd,
                        color = SbColors.Brand.primary,
                        modifier = Modifier.clickable { attempt++ },
                    )

                    is PosterState.Ready -> Image(
                        bitmap = h.bitmap,
                        contentDescription = "分享海报",
                        modifier = Modifier.fillMaxWidth(),
                        contentScale = ContentScale.Fit,
                    )
                }
            }

            // 端图标：仅平台支持的端显示；海报未就绪则灰显禁用。
            val ready = poster as? PosterState.Ready
            // `ready` is non-null only in the Ready state and supplies the JPEG to each target's
            // click.
            LazyRow(
                contentPadding = PaddingValues(horizontal = SbSpacingGenerated.xs),
                horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.lg),
            ) {
                // Enum names are unique per action, so they serve as stable item keys.
                items(actions.size, key = { actions[it].name }) { i ->
                    val act = actions[i]
                    val (glyph, label) = posterActionUi(act)
                    Column(
                        modifier = Modifier.clickable(enabled = ready != null && !busy) {
                            ready?.let { run(act, it.jpeg) }
                        },
                        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The icon greys out only while the poster is not ready; a busy share
                        // disables clicks without changing the icon.
                        ShareChannelIcon(
                            glyph = glyph,
                            size = 44.dp,
                            enabled = ready != null,
                        )
                        Text(
                            label,
                            style = SbTypeGenerated.labelMd,
                            color = SbColors.Neutral.ink2
                        )
                    }
                }
            }

            // The close button shares the dismiss path with back press and outside taps.
            SbButton(text = "关闭", onClick = onDismiss, variant = SbButtonVariant.Ghost)
        }
    }
}

/** 海报端的图标 + 文案。 */
private fun posterActionUi(a: PosterAction): Pair<ShareGlyph, String> = when (a) {
    // This `when` is an expression over the enum, so adding a PosterAction value fails to compile
    // until it gets a glyph and label here.
    PosterAction.SAVE -> ShareGlyph.SAVE to "保存"
    PosterAction.WECHAT_SESSION -> ShareGlyph.WECHAT to "微信好友"
    PosterAction.WECHAT_TIMELINE -> ShareGlyph.MOMENTS to "朋友圈"
    PosterAction.DOUYIN -> ShareGlyph.DOUYIN to "抖音"
    PosterAction.XHS -> ShareGlyph.XHS to "小红书"
    PosterAction.MORE -> ShareGlyph.MORE to "更多"
}
