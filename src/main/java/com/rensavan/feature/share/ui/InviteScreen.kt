/*
 * Builds the invite-a-friend screen in Jetpack Compose, where InviteScreen alone talks to the view
 * model, clipboard, error bus and share platform, and the private composables below take plain
 * values and callbacks. On entry it asks the view model to load. It then shows a spinner, a retry
 * card, or the content: an intro tip, a QR scan card with a copyable invite code, a poster card,
 * and two pills for copying and sharing. Poster generation runs in a coroutine from the screen
 * scope. Its result goes into local state, and while that state is non-null a PosterDialog is
 * shown.
 */
package com.rensavan.feature.share.ui

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.core.network.error.notice
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.feature.activity.race.RaceTheme
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.common.warm.WarmAvatar
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.common.warm.WarmEmptyCard
import com.rensavan.feature.common.warm.drawWarmTopo
import com.rensavan.feature.common.warm.warmCard
import com.rensavan.feature.common.warm.warmTopoPattern
import com.rensavan.feature.share.data.CreateShareResult
import com.rensavan.feature.share.platform.rememberSharePlatform
import com.rensavan.feature.share.poster.PosterDialog
import io.github.alexzhirkevich.qrose.rememberQrCodePainter
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Intro text rendered by IntroTip above the scan card.
 */
private const val INVITE_INTRO = "把嗒搭推荐给朋友。朋友通过你的链接或邀请码注册，会记在你名下。"

/** 邀请好友页：扫码卡、海报入口与分享按钮。 */
@Composable
fun InviteScreen(nav: NavController, vm: InviteViewModel = koinViewModel()) {
    // Snapshot of the view model state; the screen recomposes each time vm.ui emits a new value.
    val ui by vm.ui.collectAsState()
    val bus: ErrorEventBus = koinInject()
    val clipboard = LocalClipboardManager.current
    val platform = rememberSharePlatform()
    val scope = rememberCoroutineScope()
    // Holds the last generated poster; non-null means the dialog is open. It lives in remember, so
    // it is dropped when the screen leaves composition.
    var poster by remember { mutableStateOf<CreateShareResult?>(null) }

    // Keyed on Unit, so load runs once per entry into composition, not on every recomposition; the
    // retry card calls load again by hand.
    LaunchedEffect(Unit) { vm.load() }

    // The dialog is emitted before and outside RaceTheme, and dismissing it resets poster to null,
    // which removes it on the next recomposition.
    poster?.let { result ->
        PosterDialog(result = result, onDismiss = { poster = null })
    }

    RaceTheme {
        Box(modifier = Modifier.fillMaxSize().background(WarmColors.page)) {
            // verticalScroll comes before statusBarsPadding, so the inset padding is part of the
            // scrolled content and scrolls away with it; the overlay Box below covers the status
            // bar area once that happens.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .statusBarsPadding()
                    .navigationBarsPadding()
                    .padding(bottom = 28.dp),
            ) {
                // The back action is the only header callback; the header holds no state.
                InviteFriendHeader { popBackStackSafely(nav) }

                val invite = ui.invite
                // Branch order matters: loading is checked first, so the spinner shows even if an
                // invite is already present, and the retry card appears only when loading is false
                // and invite is null.
                when {
                    ui.loading -> Box(
                        modifier = Modifier.fillMaxWidth().padding(top = 120.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(color = WarmColors.primary)
                    }
                    // Arguments are positional for WarmEmptyCard; the fourth one is the retry
                    // action, which re-runs vm.load().
                    invite == null -> WarmEmptyCard(
                        "加载失败",
                        null,
                        "重试",
                        { vm.load() },
                        Icons.Filled.Refresh,
                        Modifier.padding(start = 16.dp, top = 40.dp, end = 16.dp),
                    )
                    else -> {
                        // 分享文案：【嗒搭】+ 摘要 + 链接。
                        val shareText = "【嗒搭】${invite.card.summary} ${invite.url}"
                        // The intro tip is shown only once an invite exists, so it never appears
                        // beside the spinner or the error card.
                        IntroTip()
                        // 扫码卡（点复制邀请码）。
                        ScanCard(
                            ownerName = ui.ownerName,
                            ownerAvatar = ui.ownerAvatar,
                            url = invite.url,
                            inviteCode = invite.inviteCode,
                            onClick = {
                                clipboard.setText(AnnotatedString(invite.inviteCode))
                                bus.notice("邀请码已复制")
                            },
                        )
                        // 海报卡 → 生成带二维码的分享长图。
                        PosterCard(
                            url = invite.url,
                            busy = ui.posterBusy,
                            onClick = { scope.launch { generatePoster(vm, setPoster = { poster = it }) } },
                        )
                        // Both pills get weight(1f), so they split the row width evenly after the
                        // 10dp gap.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 16.dp, top = 12.dp, end = 16.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Copies the whole shareText (prefix, card summary and URL), not just
                            // the URL, then posts a notice through the error bus.
                            SecondaryPill(
                                text = "复制链接",
                                icon = Icons.Filled.Link,
                                modifier = Modifier.weight(1f),
                            ) {
                                clipboard.setText(AnnotatedString(shareText))
                                bus.notice("链接已复制")
                            }
                            // Hands the same shareText to the platform share sheet, so copying and
                            // sharing produce identical text.
                            SecondaryPill(
                                text = "更多",
                                icon = Icons.Filled.Share,
                                modifier = Modifier.weight(1f),
                            ) { platform.shareText(shareText) }
                        }
                    }
                }
            }
            // Drawn after the Column inside the Box, so it sits on top. Its height equals the
            // status-bar inset and it is filled with the page color, hiding content that scrolls
            // under the status bar.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .windowInsetsTopHeight(WindowInsets.statusBars)
                    .background(WarmColors.page),
            )
        }
    }
}

/* ─────────────────── Header ─────────────────── */

@Composable
private fun InviteFriendHeader(onBack: () -> Unit) {
    // The outer padding gives a 20dp side margin; the back button and the title stack vertically.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, top = 10.dp, end = 20.dp),
    ) {
        // The 38dp box with radius 19dp makes a full circle, and clickable comes after warmCard,
        // so the whole circle is the tap target.
        Box(
            modifier = Modifier
                .size(38.dp)
                .warmCard(radius = 19.dp)
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "返回",
                tint = SbColors.Neutral.ink,
                modifier = Modifier.size(19.dp),
            )
        }
        Row(
            modifier = Modifier.padding(top = 14.dp),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Both texts use alignByBaseline, so their baselines line up despite the different
            // fonts and sizes (30 vs 25); this overrides the Row's Bottom alignment for these
            // children.
            Text(
                text = "邀请好友",
                style = RaceText.heavy(size = 30f, letterEm = -0.02f, lh = 1.05f),
                color = SbColors.Neutral.ink,
                modifier = Modifier.alignByBaseline(),
            )
            Text(
                text = "INVITE",
                style = RaceText.bebas(size = 25f)
                    .copy(fontStyle = FontStyle.Italic),
                color = WarmColors.primary.copy(alpha = 0.9f),
                modifier = Modifier.alignByBaseline(),
            )
        }
    }
}

@Composable
private fun IntroTip() {
    // Modifier order: the first padding is the outer margin, warmCard paints the card, and the
    // last padding is the inner spacing around the icon and text.
    Row(
        modifier = Modifier
            .padding(start = 16.dp, top = 12.dp, end = 16.dp)
            .fillMaxWidth()
            .warmCard(radius = 14.dp)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // With Top alignment, the 2dp top padding nudges the 16dp icon down to sit level with the
        // first 19sp-high text line.
        Icon(
            imageVector = Icons.Filled.Info,
            contentDescription = null,
            tint = WarmColors.primary,
            modifier = Modifier.padding(top = 2.dp).size(16.dp),
        )
        Text(
            text = INVITE_INTRO,
            color = SbColors.Neutral.ink2,
            fontSize = 12.sp,
            lineHeight = 19.sp,
        )
    }
}

/* ─────────────────── scanCard（扫码卡 + 邀请码） ─────────────────── */

@Composable
private fun ScanCard(
    ownerName: String?,
    ownerAvatar: String?,
    url: String,
    inviteCode: String,
    onClick: () -> Unit,
) {
    // The painter is remembered per composition and drawn behind the card content by drawWarmTopo.
    val topo = rememberVectorPainter(warmTopoPattern)
    // drawBehind sits after warmCard but before the inner padding, so the topo pattern covers the
    // full card area, not just the padded content.
    Column(
        modifier = Modifier
            .padding(start = 16.dp, top = 10.dp, end = 16.dp)
            .fillMaxWidth()
            .warmCard(radius = 28.dp)
            .drawBehind { drawWarmTopo(topo, 380.dp, 0.dp, 0.dp) }
            .padding(start = 18.dp, top = 16.dp, end = 18.dp, bottom = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(9.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // When ownerName is null, the avatar gets a fallback name.
            WarmAvatar(imageUrl = ownerAvatar, name = ownerName ?: "我", size = 38.dp)
            Column {
                Text(
                    text = inviteOwnerTitle(ownerName),
                    color = SbColors.Neutral.ink,
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.Black,
                )
                Text(text = "面对面扫码，最快", color = SbColors.Neutral.ink3, fontSize = 11.5.sp)
            }
        }

        // The QR code encodes the invite URL, while the row below shows the invite code; both come
        // from the same invite.
        QrWithFrame(url = url, modifier = Modifier.padding(top = 12.dp))

        Text(
            text = "让朋友用手机相机扫一扫",
            color = SbColors.Neutral.ink2,
            fontSize = 12.5.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 10.dp),
        )

        // 邀请码行（整行可点复制）。
        Row(
            modifier = Modifier
                .padding(top = 12.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(WarmColors.page)
                .clickable(onClick = onClick)
                .padding(start = 14.dp, top = 7.dp, end = 8.dp, bottom = 7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The whole row and the inner copy pill both call onClick. A tap on the pill is
            // consumed by the inner clickable, so a single tap fires onClick once either way.
            Text(text = "邀请码", color = SbColors.Neutral.ink3, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Text(
                text = inviteCode,
                style = RaceText.bebas(size = 26f, letterEm = 0.14f),
                color = SbColors.Neutral.ink,
                modifier = Modifier.padding(start = 8.dp),
            )
            // Pushes the copy pill to the right edge whatever the code's length.
            Spacer(Modifier.weight(1f))
            // Clipping before background and clickable keeps both the tint and the ripple inside
            // the pill shape.
            Row(
                modifier = Modifier
                    .height(30.dp)
                    .clip(RoundedCornerShape(SbRadiusGenerated.pill))
                    .background(WarmColors.tint)
                    .clickable(onClick = onClick)
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Icon(Icons.Filled.ContentCopy, null, tint = WarmColors.primary, modifier = Modifier.size(13.dp))
                Text(text = "复制", color = WarmColors.primary, fontSize = 12.5.sp, fontWeight = FontWeight.ExtraBold)
            }
        }
    }
}

/**
 * 用 `qrose` 渲染可扫二维码；四角画 L 形取景框，扫描线上下往复。
 */
@Composable
private fun QrWithFrame(url: String, modifier: Modifier = Modifier) {
    // scanPhase goes 0→1 over 1300ms, then back 1→0 (Reverse), so one full sweep cycle is 2600ms.
    // The scan line's offset is (198 - 36) * scanPhase dp, so its top moves between 0dp and 162dp
    // inside the 196dp frame.
    val scanPhase by rememberInfiniteTransition(label = "scan").animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1300, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "scanLine",
    )
    // Read outside drawBehind so the draw lambda captures a plain Color value.
    val frameColor = WarmColors.primary
    Box(
        modifier = modifier
            .size(196.dp)
            .drawBehind {
                // A local helper redefined on each draw; it builds a path from the block and
                // strokes it with round caps, so every corner shares one stroke style.
                fun DrawScope.corner(color: Color, width: Float, block: Path.() -> Unit) {
                    val path = Path().apply(block)
                    drawPath(path, color = color, style = androidx.compose.ui.graphics.drawscope.Stroke(width = width, cap = StrokeCap.Round))
                }

                // All sizes are converted to pixels inside the draw scope, so they follow screen
                // density.
                val stroke = 3.dp.toPx()
                val arm = 24.dp.toPx()
                val r = 10.dp.toPx()
                // The stroke is centered on the path, so a half-stroke inset keeps the outer edge
                // of the line inside the bounds. For a 3dp stroke, inset is 1.5dp, and on the
                // 196dp box far is 194.5dp.
                val inset = stroke / 2
                // 远端坐标按宽度计算（方形框）。
                val far = size.width - inset
                // 四角 L。
                // top-left
                corner(frameColor, stroke) {
                    // Top-left L: starts 24dp down the left edge, goes up to r, curves through the
                    // corner point (inset, inset) as the control point, and runs right to 24dp.
                    moveTo(inset, arm); lineTo(inset, r); quadraticTo(inset, inset, r, inset); lineTo(arm, inset)
                }
                // top-right
                corner(frameColor, stroke) {
                    // Mirrors the top-left corner across the vertical axis, using far in place of
                    // inset for x.
                    moveTo(far - arm, inset); lineTo(far - r, inset)
                    quadraticTo(far, inset, far, r); lineTo(far, arm)
                }
                // bottom-left
                corner(frameColor, stroke) {
                    // Mirrors the top-left corner across the horizontal axis, using far in place
                    // of inset for y.
                    moveTo(inset, far - arm); lineTo(inset, far - r)
                    quadraticTo(inset, far, r, far); lineTo(arm, far)
                }
                // bottom-right
                corner(frameColor, stroke) {
                    moveTo(far - arm, far); lineTo(far - r, far)
                    // Both coordinates use far, which holds only because the box is square (size
                    // 196dp); a non-square size would misplace this corner.
                    quadraticTo(far, far, far, far - r)
                    lineTo(far, far - arm)
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // The 192dp QR card sits centered in the 196dp frame, leaving 2dp on each side so the card
        // shadow and the frame strokes don't collide. The 14dp padding leaves 164dp for the code
        // itself.
        Box(
            modifier = Modifier
                .size(192.dp)
                .shadow(10.dp, RoundedCornerShape(18.dp), ambientColor = WarmColors.shadowAmbient, spotColor = WarmColors.shadowSpot)
                .clip(RoundedCornerShape(18.dp))
                .background(Color.White)
                .padding(14.dp),
        ) {
            // 二维码由 qrose 生成。
            Image(
                painter = rememberQrCodePainter(url),
                contentDescription = "邀请二维码",
                modifier = Modifier.fillMaxSize(),
            )
        }
        // 扫描线（纵向往复）。
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(2.dp)
                .offset(y = (((198 - 36) * scanPhase).dp))
                .drawBehind {
                    // The gradient fades from transparent through primary to transparent, so the
                    // 2dp line is brightest in the middle and fades at both ends.
                    drawRoundRect(Brush.horizontalGradient(listOf(Color.Transparent, WarmColors.primary, Color.Transparent)),
                        cornerRadius = androidx.compose.ui.geometry.CornerRadius(1.dp.toPx()))
                },
        )
    }
}

/* ─────────────────── posterCard（海报入口卡） ─────────────────── */

@Composable
private fun PosterCard(url: String, busy: Boolean, onClick: () -> Unit) {
    // The same shape is used for shadow and clip so that the shadow outline matches the clipped
    // card.
    val shape = RoundedCornerShape(24.dp)
    // The painter is built from the same URL as the scan card and is passed only to the thumbnail.
    val qrPainter = rememberQrCodePainter(url)
    Box(
        modifier = Modifier
            .padding(start = 16.dp, top = 26.dp, end = 16.dp)
            .fillMaxWidth(),
    ) {
        // 渐变铺底 + 右侧圆环。
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 100.dp)
                .shadow(14.dp, shape, ambientColor = WarmColors.primary.copy(alpha = 0.25f), spotColor = WarmColors.primary.copy(alpha = 0.7f))
                .clip(shape)
                .background(WarmColors.gradient)
                .drawBehind {
                    // clip(shape) comes before this drawBehind, so rings that run past the card
                    // edges are cut off at its rounded outline.
                    val ringColor = Color.White.copy(alpha = 0.16f)
                    val stroke = androidx.compose.ui.graphics.drawscope.Stroke(width = 1.5f.dp.toPx())
                    // Each triple is (width, height, y offset) in dp for one ring, from largest to
                    // smallest; a negative y starts a ring above the card top.
                    listOf(Triple(210f, 150f, -34f), Triple(162f, 106f, -12f), Triple(114f, 62f, 10f)).forEachIndexed { i, (ow, oh, oy) ->
                        val w = ow.dp.toPx(); val h = oh.dp.toPx()
                        // Horizontal position: the ring's right edge overhangs the card by the
                        // matching amount. For i = 0 that is px = width − 210dp + 60dp, so the
                        // 210dp ring sticks 60dp past the right side. Corner radius h/2 turns each
                        // ring into a stadium shape.
                        val px = size.width - w + listOf(60f, 36f, 12f)[i].dp.toPx()
                        drawRoundRect(color = ringColor, topLeft = Offset(px, oy.dp.toPx()),
                            size = Size(w, h), cornerRadius = androidx.compose.ui.geometry.CornerRadius(h / 2), style = stroke)
                    }
                }
                .clickable(enabled = !busy, onClick = onClick)
                .padding(start = 104.dp, top = 14.dp, end = 14.dp, bottom = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The text column takes all width left over after the 104dp start padding and the
            // pill.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = "POSTER", color = Color.White.copy(alpha = 0.85f), style = RaceText.mono(10f, letterEm = 0.18f))
                Text(text = "生成邀请海报", color = Color.White, fontSize = 17.5.sp, fontWeight = FontWeight.Black,
                    modifier = Modifier.padding(top = 3.dp))
                Text(text = "带二维码的长图，存相册、发微信或朋友圈",
                    color = Color.White.copy(alpha = 0.92f), fontSize = 11.5.sp, lineHeight = 17.sp,
                    modifier = Modifier.padding(top = 3.dp))
            }
            // 白色生成 pill。
            Row(
                modifier = Modifier
                    .height(36.dp)
                    .shadow(6.dp, RoundedCornerShape(SbRadiusGenerated.pill), spotColor = SbColors.Neutral.ink.copy(alpha = 0.4f))
                    .clip(RoundedCornerShape(SbRadiusGenerated.pill))
                    .background(Color.White)
                    .padding(start = 14.dp, end = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // While busy, the pill shows a spinner and gray label. The card's clickable is
                // also disabled then, so repeat taps cannot start another generation.
                if (busy) {
                    CircularProgressIndicator(modifier = Modifier.size(14.dp), color = SbColors.Neutral.ink3, strokeWidth = 2.dp)
                    Text(text = "生成中", color = SbColors.Neutral.ink3, fontSize = 14.sp, fontWeight = FontWeight.Black,
                        modifier = Modifier.padding(start = 5.dp, end = 4.dp))
                } else {
                    Text(text = "生成", color = WarmColors.primary, fontSize = 14.sp, fontWeight = FontWeight.Black)
                    Icon(Icons.Filled.ChevronRight, null, tint = WarmColors.primary, modifier = Modifier.size(16.dp))
                }
            }
        }

        // 左下叠放的小海报缩略（rotate ±7°）。
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 16.dp, bottom = 10.dp)
                .size(76.dp, 100.dp),
        ) {
            // 背层白卡（角度 7°）。
            Box(
                modifier = Modifier
                    .padding(start = 6.dp, top = 4.dp)
                    .size(70.dp, 96.dp)
                    .rotate(7f)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color.White.copy(alpha = 0.55f)),
            )
            // 前层缩略海报（角度 -7°）。
            MiniPoster(qrPainter, Modifier.offset(y = (-16).dp).rotate(-7f))
        }
    }
}

/**
 * Fills the width given by the caller's modifier, which applies first; in this screen that is
 * weight(1f) from the parent Row.
 */
@Composable
private fun SecondaryPill(text: String, icon: androidx.compose.ui.graphics.vector.ImageVector, modifier: Modifier, onClick: () -> Unit) {
    val shape = RoundedCornerShape(SbRadiusGenerated.pill)
    // clip comes before border and clickable, so the white fill and the ripple both stay inside
    // the pill outline drawn by the border.
    Row(
        modifier = modifier
            .height(44.dp)
            .clip(shape)
            .background(Color.White)
            .border(width = 1.2f.dp, color = SbColors.Neutral.ink.copy(alpha = 0.15f), shape = shape)
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp, Alignment.CenterHorizontally),
    ) {
        // spacedBy with CenterHorizontally keeps the icon and text 5dp apart and centers the pair
        // in the pill.
        Icon(icon, null, tint = WarmColors.primary, modifier = Modifier.size(15.dp))
        Text(text = text, color = SbColors.Neutral.ink2, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
    }
}
