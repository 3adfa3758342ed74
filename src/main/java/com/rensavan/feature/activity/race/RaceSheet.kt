/*
 * Three Race-style containers live here: a Material 3 bottom sheet, a header row for that sheet,
 * and a hand-drawn centered modal overlay. Each container holds caller content in a padded Column.
 * They share no state, and each remembers its own sheet state, scroll state or interaction
 * sources. Every dismissal path, whether scrim tap, drag, system back or the close icon, only
 * calls the caller's lambda. The caller must stop composing the container to actually remove it.
 */
package com.rensavan.feature.activity.race

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp
import com.rensavan.feature.common.nav.PlatformBackHandler
import kotlin.comparisons.maxOf

/**
 * 竞赛风底部弹出面板（Material 3 [ModalBottomSheet]）。内容可滚动，内边距为水平 [RaceDims.page]、
 * 底部导航条安全区（不小于 32dp）。标题用 [RaceSheetHeader]。
 * 关闭走 M3 的 dim/拖拽/系统返回，行为由容器接管。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RaceSheet(
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Skipping the partial state makes the sheet open straight to full height and hide without a
    // half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // An empty dragHandle removes the default grip, so RaceSheetHeader's close icon is the only
    // visible way to dismiss.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = RaceColors.paper,
        shape = RectangleShape,
        scrimColor = RaceColors.scrim,
        dragHandle = {},
    ) {
        // Padding comes after verticalScroll, so it sits inside the scrolled content and the
        // bottom gap follows the last child. For example, a 48dp navigation inset gives 48dp of
        // bottom padding, while a 0dp inset gives 32dp.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(
                    start = RaceDims.page,
                    end = RaceDims.page,
                    bottom = maxOf(
                        32.dp,
                        WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding(),
                    ),
                ),
            content = content,
        )
    }
}

/**
 * [RaceSheet] 内的标题行：左侧 21sp heavy 墨色标题（占满剩余宽度），右侧可选一组自定义操作控件，
 * 末尾统一一枚 [RaceIcons.x] 关闭按钮（20dp，可点击 → [onClose]）。操作控件与关闭之间留一段间距。
 */
@Composable
fun RaceSheetHeader(
    title: String,
    onClose: () -> Unit,
    actions: @Composable (RowScope.() -> Unit)? = null,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight lets the title take only the width left after the actions and icon are
        // measured, so the close icon keeps its place.
        RaceLabel(
            title,
            style = RaceText.heavy(21f, letterEm = -0.01f),
            color = RaceColors.ink,
            modifier = Modifier.weight(1f),
        )
        // The 14dp spacer is added only with actions; without them the icon follows the title
        // directly.
        if (actions != null) {
            actions()
            Spacer(Modifier.width(14.dp))
        }
        // Here clickable keeps its default indication, so the close icon ripples, unlike the
        // overlay's silent surfaces.
        Icon(
            RaceIcons.x,
            contentDescription = "关闭",
            tint = RaceColors.ink,
            modifier = Modifier.size(20.dp).clickable(onClick = onClose),
        )
    }
}

/**
 * 竞赛风居中弹窗的「自绘全屏遮罩层」：半透明全屏遮罩（[RaceColors.scrim]）上居中一个墨线边 + 硬阴影的卡片
 * （[RaceDims.page] 水平留白），点遮罩关闭（居中卡片自身拦截点击不外穿）。遮罩与卡片的点击均不带波纹。
 */
@Composable
fun RaceModalOverlay(onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // 系统返回先收起弹窗。
    PlatformBackHandler(enabled = true, onBack = onDismiss)
    // This source is remembered so it persists across recompositions; pairing it with a null
    // indication suppresses the ripple.
    val scrim = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(RaceColors.scrim)
            .clickable(interactionSource = scrim, indication = null, onClick = onDismiss),
        contentAlignment = Alignment.Center,
    ) {
        val card = remember { MutableInteractionSource() }
        // The outer horizontal padding lies outside the clickable, so taps in that margin reach
        // the scrim and dismiss. The card's no-op clickable consumes its own taps so they never
        // reach the scrim. Content is inset by the border width plus 18dp, or 16dp at the bottom.
        Column(
            modifier = Modifier
                .padding(horizontal = RaceDims.page)
                .fillMaxWidth()
                .hardShadow()
                .background(RaceColors.paper)
                .border(RaceDims.heavy, RaceColors.ink)
                .clickable(interactionSource = card, indication = null, onClick = {})
                .padding(all = RaceDims.heavy)
                .padding(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 16.dp),
            content = content,
        )
    }
}
