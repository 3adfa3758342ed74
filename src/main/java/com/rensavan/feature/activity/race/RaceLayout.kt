/*
 * Builds the shared chrome for the race screens: top bars, bottom bars, section headers, key/value
 * rows and a tab strip, all drawn from the RaceColors, RaceText and RaceDims values. Every
 * function is a stateless composable that only lays out its arguments and forwards taps to the
 * callbacks it is given. Rules and dividers come from the lineBottom, lineTop and lineStart
 * modifiers, and each one is followed by padding of the same width. Bottom bars reserve room for
 * the navigation bar through bottomPad, and the top bars reserve room for the status bar.
 */
package com.rensavan.feature.activity.race

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** 结构件 —— 顶栏 / 底栏 / 段落标题 / 键值条 */

@Composable
fun RaceTopBar(
    title: String,
    onLeft: () -> Unit,
    icon: ImageVector = RaceIcons.back,
    rightText: String? = null,
    rightColor: Color = RaceColors.ink,
    rightBold: Boolean = false,
    onRight: (() -> Unit)? = null,
    divider: Boolean = true,
) {
    // The background is set before statusBarsPadding, so the paper colour also fills the status
    // bar strip while the content starts below it. When divider is false, both the line and its
    // hairline padding are dropped.
    Row(
        Modifier
            .fillMaxWidth()
            .background(RaceColors.paper)
            .then(if (divider) Modifier.lineBottom().padding(bottom = RaceDims.hairline) else Modifier)
            .statusBarsPadding()
            .padding(start = 16.dp, end = 16.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The accessibility description uses the close wording only when the icon equals
        // RaceIcons.x or RaceIcons.xBold, and the back wording for any other icon.
        Icon(
            icon, if (icon == RaceIcons.x || icon == RaceIcons.xBold) "关闭" else "返回",
            Modifier.size(20.dp).clickable(onClick = onLeft), tint = RaceColors.ink,
        )
        // The title takes all the width the left icon and the right slot leave, and it is centred
        // and cut to one ellipsised line.
        RaceLabel(
            title, Modifier.weight(1f), color = RaceColors.ink, style = RaceText.heavy(16f),
            textAlign = TextAlign.Center, maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        // The right slot is at least 22dp wide even with no rightText, so a missing action does
        // not let the title drift to the right edge. It becomes clickable only when onRight is
        // given, so a non-null onRight with null text gives an invisible tap area.
        Box(
            Modifier
                .widthIn(min = 22.dp)
                .then(if (onRight != null) Modifier.clickable(onClick = onRight) else Modifier),
            contentAlignment = Alignment.CenterEnd,
        ) {
            if (rightText != null) {
                // rightBold switches between the heavy face and the sans face at bold weight, both
                // at 14sp.
                RaceLabel(
                    rightText, color = rightColor,
                    style = if (rightBold) RaceText.heavy(14f) else RaceText.sans(14f, FontWeight.Bold),
                )
            }
        }
    }
}

/** 标题栏:左侧图标 + 标题 + 彩色文字按钮 */
@Composable
fun RaceComposeTopBar(
    title: String,
    leftIcon: ImageVector,
    onLeft: () -> Unit,
    rightText: String,
    rightColor: Color = RaceColors.ink,
    onRight: () -> Unit,
) {
    // The modifier order matches RaceTopBar, but the divider is always drawn and there is an extra
    // 2dp top inset.
    Row(
        Modifier
            .fillMaxWidth()
            .background(RaceColors.paper)
            .lineBottom()
            .padding(bottom = RaceDims.hairline)
            .statusBarsPadding()
            .padding(start = 16.dp, top = 2.dp, end = 16.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The close or back description follows the same icon rule as in RaceTopBar.
        Icon(
            leftIcon, if (leftIcon == RaceIcons.x || leftIcon == RaceIcons.xBold) "关闭" else "返回",
            Modifier.size(20.dp).clickable(onClick = onLeft), tint = RaceColors.ink,
        )
        RaceLabel(title, Modifier.weight(1f), color = RaceColors.ink, style = RaceText.heavy(16f), textAlign = TextAlign.Center)
        // Unlike RaceTopBar, the right text is required and always clickable, and it has no
        // minimum width, so a long label narrows the centred title.
        RaceLabel(
            rightText, Modifier.clickable(onClick = onRight), color = rightColor,
            style = RaceText.sans(14f, FontWeight.Bold),
        )
    }
}

/** 底部留白:不小于导航栏高度 */
@Composable
private fun bottomPad(min: Int): Dp =
    maxOf(min.dp, WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding())

/** 墨色底栏 */
@Composable
fun RaceBottomBar(modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
    // SpaceBetween pushes the first and last children to the two edges. The bottom padding is
    // whichever is larger, 28dp or the navigation bar inset; the two are not added.
    Row(
        modifier
            .fillMaxWidth()
            .background(RaceColors.ink)
            .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = bottomPad(28)),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

/** 纸色底栏,顶部墨线 */
@Composable
fun RaceComposeBar(modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
    // The top padding stacks the stroke width and then 10dp, so the content clears the top rule by
    // 10dp. Children are top-aligned and spaced 8dp apart.
    Row(
        modifier
            .fillMaxWidth()
            .background(RaceColors.paper)
            .lineTop(RaceDims.stroke, RaceColors.ink)
            .padding(top = RaceDims.stroke)
            .padding(start = 16.dp, top = 10.dp, end = 16.dp, bottom = bottomPad(28)),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
        content = content,
    )
}

/** 段落:粗线段头「标题 · kicker」+ 内容 */
@Composable
fun RaceSection(
    title: String,
    kicker: String?,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The page margin is applied to the whole column, so the header rule and the content share the
    // same horizontal inset.
    Column(modifier.fillMaxWidth().padding(start = RaceDims.page, top = 26.dp, end = RaceDims.page)) {
        // After the heavy rule, the bottom padding is the heavy width plus 8dp. This keeps the
        // text 8dp clear of the rule itself.
        Row(
            Modifier.fillMaxWidth().lineBottom(RaceDims.heavy, RaceColors.ink).padding(bottom = RaceDims.heavy).padding(bottom = 8.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            // alignByBaseline on both title and kicker lines up their text baselines despite
            // different font sizes; Bottom alignment applies only to children without it.
            RaceLabel(title, Modifier.weight(1f).alignByBaseline(), color = RaceColors.ink, style = RaceText.heavy(19f, letterEm = -0.01f))
            if (kicker != null) {
                RaceKick(kicker, Modifier.alignByBaseline())
            }
        }
        Spacer(Modifier.height(12.dp))
        content()
    }
}

/** 段落:编号 + 标题 + 可选 kicker + 内容 */
@Composable
fun RaceComposeSection(
    num: String,
    title: String,
    kicker: String? = null,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(modifier.fillMaxWidth().padding(start = RaceDims.page, top = 22.dp, end = RaceDims.page)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The number comes first, 8dp before the title, in the coral Bebas style.
            RaceLabel(num, Modifier.padding(end = 8.dp), color = RaceColors.coral, style = RaceText.bebas(30f, 0.8f))
            RaceLabel(title, Modifier.weight(1f), color = RaceColors.ink, style = RaceText.heavy(18f))
            if (kicker != null) {
                // The kicker here is vertically centred with the row, not baseline-aligned as in
                // RaceSection, and uses a 10sp size.
                RaceKick(kicker, fontSize = 10f)
            }
        }
        Spacer(Modifier.height(12.dp))
        content()
    }
}

/** 段落标题:标题 … kicker,墨色下粗线 */
@Composable
fun RaceSecTitle(title: String, kicker: String?) {
    // The outer padding, including the 8dp bottom gap, comes before lineBottom. The rule therefore
    // sits inside the page margins, 8dp above whatever follows.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(start = RaceDims.page, top = 22.dp, end = RaceDims.page, bottom = 8.dp)
            .lineBottom(RaceDims.heavy, RaceColors.ink)
            .padding(bottom = RaceDims.heavy)
            .padding(bottom = 6.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        // The title and optional kicker share a baseline, as in RaceSection.
        RaceLabel(title, Modifier.weight(1f).alignByBaseline(), color = RaceColors.ink, style = RaceText.heavy(17f))
        if (kicker != null) {
            RaceKick(kicker, Modifier.alignByBaseline())
        }
    }
}

/** 键值行：Kick 窄键列 + 自定义值槽位，可去下划线 */
@Composable
fun RaceRow(
    key: String,
    modifier: Modifier = Modifier,
    divider: Boolean = true,
    onClick: (() -> Unit)? = null,
    value: @Composable RowScope.() -> Unit,
) {
    // The clickable is applied after the divider padding but before the 12dp vertical padding. The
    // tap and ripple area therefore covers the padded height but stops above the divider.
    Row(
        modifier
            .fillMaxWidth()
            .then(if (divider) Modifier.lineBottom().padding(bottom = RaceDims.hairline) else Modifier)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed 74dp key column keeps values in stacked rows starting at the same x position
        // whatever the key length.
        RaceKick(key, Modifier.width(74.dp), letterSpacing = 0.08f)
        // The value slot fills the remaining width and lays out the caller's children from the
        // start, 6dp apart.
        Row(
            Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.Start),
            verticalAlignment = Alignment.CenterVertically,
            content = value,
        )
    }
}

/** 值槽位：省略文本 / 占位文本 + 可选 chevron */
@Composable
fun RowScope.RaceRowText(
    text: String?,
    placeholder: String? = null,
    chevron: Boolean = false,
    trailing: @Composable (() -> Unit)? = null,
) {
    // When text is null, the placeholder is shown instead, or an empty string if that is also
    // null. Colour and weight also switch, so real values read bold ink and placeholders read
    // medium grey.
    RaceLabel(
        text ?: placeholder.orEmpty(),
        Modifier.weight(1f),
        color = if (text != null) RaceColors.ink else RaceColors.placeholder,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = RaceText.sans(13.5f, if (text != null) FontWeight.Bold else FontWeight.Medium),
    )
    // Because the label takes weight 1f, the trailing content and chevron are pushed to the row's
    // end.
    trailing?.invoke()
    if (chevron) {
        Icon(RaceIcons.chev, null, Modifier.size(15.dp), tint = RaceColors.mute)
    }
}

/** 表单行：Kick 字段名 + 省略值 + 可选提示 + chevron */
@Composable
fun RaceFormRow(key: String, value: String, hint: String? = null, enabled: Boolean = true, onClick: () -> Unit) {
    // enabled only gates the click; a disabled row still draws its value, hint and chevron
    // unchanged.
    Row(
        Modifier
            .fillMaxWidth()
            .lineBottom()
            .padding(bottom = RaceDims.hairline)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RaceKick(key, Modifier.width(64.dp))
        // The value takes the space left after the 64dp key, the optional hint and the chevron,
        // and is ellipsised on one line.
        RaceLabel(value, Modifier.weight(1f), color = RaceColors.ink, style = RaceText.sans(14.5f, FontWeight.Bold), maxLines = 1, overflow = TextOverflow.Ellipsis)
        if (hint != null) {
            RaceLabel(hint, Modifier.padding(end = 6.dp), color = RaceColors.mute, style = RaceText.sans(12f, FontWeight.Medium))
        }
        Icon(RaceIcons.chev, null, Modifier.size(16.dp), tint = RaceColors.mute)
    }
}

/** 键值条：Kick 键 + 右对齐值，可选等宽字体 */
@Composable
fun RaceKv(key: String, value: String, mono: Boolean = false) {
    Row(
        Modifier
            .fillMaxWidth()
            .lineBottom()
            .padding(bottom = RaceDims.hairline)
            .padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The key has no fixed width, so it keeps its own width and the value gets the rest.
        RaceKick(key, letterSpacing = 0.08f)
        // The value is right-aligned in the leftover space. With mono set, the mono style is
        // copied with ExtraBold weight so both branches use the same weight.
        RaceLabel(
            value,
            Modifier.weight(1f),
            color = RaceColors.ink,
            textAlign = TextAlign.End,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = if (mono) RaceText.mono(12f, 0.02f).copy(fontWeight = FontWeight.ExtraBold)
            else RaceText.sans(13f, FontWeight.ExtraBold),
        )
    }
}

/** 选项卡:平分选项 + 选中墨底 + 可选计数 */
@Composable
fun RaceTabs(
    options: List<Pair<String, Int?>>,
    selected: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The border is drawn outside, then an equal stroke padding insets the tabs so they never
    // paint over it.
    Row(modifier.fillMaxWidth().border(RaceDims.stroke, RaceColors.ink).padding(RaceDims.stroke),
        verticalAlignment = Alignment.Top) {
        // Tabs split the width equally. If selected is not a valid index, no tab is highlighted.
        // For example, with three options and selected = 1, only the middle tab gets the ink
        // background and white text.
        options.forEachIndexed { i, (label, count) ->
            val sel = i == selected
            // Every tab after the first draws a stroke on its start edge and pads past it, giving
            // a single rule between neighbours and none at the outer border.
            Row(
                Modifier.weight(1f).height(38.dp)
                    .background(if (sel) RaceColors.ink else Color.Transparent)
                    .then(if (i > 0) Modifier.lineStart(RaceDims.stroke, RaceColors.ink).padding(start = RaceDims.stroke) else Modifier)
                    .clickable { onSelect(i) },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center,
            ) {
                // weight(1f, fill = false) lets a long label shrink and ellipsise so the count
                // stays visible, while a short label keeps its natural width and stays centred.
                RaceLabel(label, Modifier.weight(1f, fill = false), color = if (sel) RaceColors.white else RaceColors.ink,
                    maxLines = 1, overflow = TextOverflow.Ellipsis, style = RaceText.sans(14f, FontWeight.ExtraBold))
                if (count != null) {
                    // The count is shown only when it is not null; a zero count is still shown as
                    // 0.
                    RaceLabel(count.toString(), Modifier.padding(start = 4.dp), color = RaceColors.coral, style = RaceText.bebas(16f))
                }
            }
        }
    }
}
