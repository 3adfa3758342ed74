/*
 * Renders a promotion detail page from the view model's ui state. The state becomes a loading
 * spinner, a not-found notice, a retryable error, an activity or ad body, or an upgrade prompt for
 * other content. The header title and the bottom buttons come from the same content, and each
 * button tap is passed to onAction with its target and that title. Tapping a hero image stores its
 * URL in the local viewer state, which lays a fullscreen image over the whole scaffold until it is
 * closed.
 */
package com.rensavan.feature.promo

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.navigation.NavController
import coil3.compose.AsyncImage
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.promo.api.PromoButtonDto
import com.rensavan.feature.promo.api.PromoContentModel
import com.rensavan.feature.shell.home.banner.BannerTargetDto
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun PromoPageScreen(
    nav: NavController,
    onAction: (BannerTargetDto, String) -> Unit,
    model: PromoPageViewModel = koinViewModel(),
) {
    val s by model.ui.collectAsState()
    // URL of the image shown fullscreen; null means no overlay is drawn.
    var viewer by remember { mutableStateOf<String?>(null) }
    // Empty for any content that is neither Activity nor Ad, including null content while loading;
    // the same title is also passed to onAction on button taps.
    val headerTitle = when (val c = s.content) {
        is PromoContentModel.Activity -> c.title
        is PromoContentModel.Ad -> c.title
        else -> ""
    }
    // Any other content gives an empty list, so the bottom bar is left out entirely.
    val buttons = when (val c = s.content) {
        is PromoContentModel.Activity -> c.c.buttons
        is PromoContentModel.Ad -> c.c.buttons
        else -> emptyList()
    }
    Box(Modifier.fillMaxSize()) {
        SbScreenScaffold(
            topBar = {
                SbTopBar(
                    headerTitle,
                    action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, { nav.popBackStackSafely() }, "返回"),
                )
            },
            bottomBar = {
                if (buttons.isNotEmpty()) {
                    // headerTitle is captured here, so the action receives the title that was
                    // current when the bar was composed.
                    PromoButtonsBar(buttons, onClick = { onAction(it.target, headerTitle) })
                }
            },
        ) { pad ->
            Box(Modifier.fillMaxSize().padding(pad)) {
                // Copied into a local so the null check below smart-casts and err can be passed as
                // a non-null body.
                val err = s.error
                // Precedence is loading, then notFound, then error; only when none is set does the
                // content type pick the body.
                when {
                    s.loading -> CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = SbColors.Brand.primary,
                    )
                    s.notFound -> Box(Modifier.align(Alignment.Center)) {
                        SbEmptyState("活动已结束或内容已下架")
                    }
                    // Retry calls model.load directly, without leaving the screen.
                    err != null -> Box(Modifier.align(Alignment.Center)) {
                        SbEmptyState(
                            "加载失败",
                            body = err,
                            onAction = model::load,
                            actionLabel = "重试",
                        )
                    }
                    else -> when (val content = s.content) {
                        is PromoContentModel.Activity ->
                            ActivityBody(content, onFullscreen = { viewer = it })
                        is PromoContentModel.Ad ->
                            AdBody(content, onFullscreen = { viewer = it })
                        else -> Box(Modifier.align(Alignment.Center)) {
                            // Reached for content types other than Activity and Ad, and for null
                            // content when no loading, notFound or error flag is set.
                            SbEmptyState("当前版本暂不支持查看，请升级到最新版")
                        }
                    }
                }
            }
        }
        // Declared after the scaffold in the same Box, so it draws on top of it, top and bottom
        // bars included.
        viewer?.let { url -> FullscreenImage(url, onClose = { viewer = null }) }
    }
}

/* ── 活动详情 ─────────────────────────────────────────────────────────── */

@Composable
private fun ActivityBody(init: PromoContentModel.Activity, onFullscreen: (String) -> Unit) {
    val content = init.c
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = SbSpacingGenerated.xl),
    ) {
        // The helper returns the item content lambda itself, so it is called once when the list
        // content is built.
        item(content = activityHeroItem(content, onFullscreen))
        item(content = activityDetailsItem(init, content))
    }
}

/* ── 广告 ─────────────────────────────────────────────────────────────── */

@Composable
private fun AdBody(init: PromoContentModel.Ad, onFullscreen: (String) -> Unit) {
    val content = init.c
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = SbSpacingGenerated.xl),
    ) {
        item(content = adHeroItem(content, onFullscreen))
        // AdBodyItem is called inside the item lambda, and the lambda it returns is run at once
        // with this LazyItemScope, so the call happens while the item is composed.
        item { AdBodyItem(init, content, onFullscreen)(this) }
    }
}

/* ── 通用 ─────────────────────────────────────────────────────────────── */

@Composable
internal fun Hero(url: String, onTap: (String) -> Unit) {
    // 2:1 封面；地址为空时只显示占位底色
    Box(
        Modifier.fillMaxWidth().aspectRatio(2f).background(SbColors.Functional.skeleton),
    ) {
        // A blank URL leaves only the skeleton-coloured 2:1 box, with nothing to tap.
        if (url.isNotBlank()) {
            // Crop fills the 2:1 frame; a tap hands the same URL to onTap, which in
            // PromoPageScreen opens the fullscreen viewer.
            AsyncImage(
                model = url,
                contentDescription = null,
                modifier = Modifier.fillMaxSize().clickable { onTap(url) },
                contentScale = ContentScale.Crop,
            )
        }
    }
}

/**
 * Top alignment keeps the brand-coloured number level with the first line when the text wraps.
 */
@Composable
internal fun NumberedLine(n: Int, text: String) {
    // 序号 + 正文
    Row(horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm), verticalAlignment = Alignment.Top) {
        Text("$n.", style = SbTypeGenerated.bodyMd, color = SbColors.Brand.primary)
        Text(text, style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink)
    }
}

/**
 * 底部按钮栏：1 或 2 个 SbButton。
 * 有第二个按钮时它作为次按钮（Secondary）居左，第一个按钮居右。
 * `navigationBarsPadding()` 让按钮避开系统导航栏。
 */
@Composable
private fun PromoButtonsBar(buttons: List<PromoButtonDto>, onClick: (PromoButtonDto) -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(SbColors.Neutral.surface)
            .navigationBarsPadding()
            .padding(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.md),
        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
        verticalAlignment = Alignment.Top,
    ) {
        // The secondary button is emitted first so it sits on the left; each button has
        // weight(1f), so two buttons share the width equally and a single button takes all of it.
        // Buttons after the second are not shown.
        if (buttons.size >= 2) {
            val secondary = buttons[1]
            SbButton(
                text = secondary.text,
                onClick = { onClick(secondary) },
                modifier = Modifier.weight(1f),
                variant = SbButtonVariant.Secondary,
            )
        }
        // Needs at least one button or indexing throws; PromoPageScreen only shows the bar when
        // the list is not empty.
        val primary = buttons[0]
        SbButton(
            text = primary.text,
            onClick = { onClick(primary) },
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
private fun FullscreenImage(url: String, onClose: () -> Unit) {
    // systemBarsPadding keeps the image and the close button clear of the status and navigation
    // bars over a black background.
    Box(
        Modifier.fillMaxSize().background(Color.Black).systemBarsPadding(),
    ) {
        // Fit shows the whole image; tapping anywhere on it closes the viewer, as the close button
        // does.
        AsyncImage(
            model = url,
            contentDescription = null,
            modifier = Modifier.fillMaxSize().clickable(onClick = onClose),
            contentScale = ContentScale.Fit,
        )
        IconButton(onClick = onClose, modifier = Modifier.align(Alignment.TopEnd)) {
            Icon(
                Icons.Filled.Close,
                contentDescription = "关闭",
                tint = Color.White,
            )
        }
    }
}
