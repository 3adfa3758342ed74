/*
 * Draws the plaza tab: a map background, a header with refresh and filter pills, a strip
 * summarising the active filters, a canvas of user nodes, and a bottom sheet for editing filters.
 * SquareBoardScreen reads the view model's UI state and hands actions back to it: load when the
 * tab becomes active, nextBatch, and applyFilters. The header and chips take what they show from
 * that state. The node canvas gets the raw State object along with every navigation callback.
 * SquareNode draws one user on the canvas, and SheSocietyEntrance switches between a compact pill
 * and a full card.
 */
package com.rensavan.feature.square.board

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Female
import androidx.compose.material.icons.filled.Male
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SignalCellularAlt
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.outlined.Place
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbMotionGenerated
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.RaceTheme
import com.rensavan.feature.common.warm.WarmAvatar
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.common.warm.WarmTone
import com.rensavan.feature.common.warm.warmCard
import com.rensavan.feature.match.ui.sportIcon
import com.rensavan.feature.shell.main.LocalMainTabActive
import com.rensavan.feature.square.SquareViewModel
import com.rensavan.feature.square.board.map.PlazaMapBackground
import com.rensavan.feature.square.data.model.SquareFilters
import com.rensavan.feature.square.data.model.SquareUser
import org.koin.compose.koinInject

/** 广场主屏：地图背景、标题栏、筛选摘要、节点画布与筛选抽屉。 */
@Composable
fun SquareBoardScreen(vm: SquareViewModel, showSheEntrance: Boolean, sheCollapsed: Boolean, onToggleSheCollapse: () -> Unit, onOpenUser: (String) -> Unit, onOpenShe: () -> Unit, onPost: () -> Unit, onOpenSelf: () -> Unit) {
    // The State object is kept alongside the delegated value because the canvas content receives
    // the State itself, not a snapshot of it.
    val uiState = vm.ui.collectAsState()
    val ui by uiState
    // This is local to the composable, so opening or closing the filter sheet never goes through
    // the view model.
    var showFilter by remember { mutableStateOf(false) }
    // 游客态下隐藏筛选抽屉中的保存选项。
    val isGuest = koinInject<AuthStateHolder>()
        .state.collectAsState().value is AuthState.Guest
    // Tab 可见时拉取数据。
    val tabActive = LocalMainTabActive.current
    // The effect restarts whenever tabActive changes but only loads when it is true. It also loads
    // on first composition if the tab is already visible, and it loads again each time the tab is
    // shown again.
    LaunchedEffect(tabActive) { if (tabActive) vm.load() }
    RaceTheme {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The map animates only while the tab is active, so a hidden tab does not keep it
            // running.
            PlazaMapBackground(running = tabActive, modifier = Modifier.fillMaxSize())
            Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // The header sits first in a top-aligned column, so the chips and the canvas below
                // it take whatever height is left.
                SquareHeader(
                    alive = ui.items.size,
                    filterActive = ui.filters != SquareFilters(),
                    onNextBatch = { vm.nextBatch() },
                    onShowFilter = { showFilter = true },
                )
                val chips = squareFilterChips(ui.filters)
                // The summary row appears only when at least one chip exists. Its onClear callback
                // opens the filter sheet rather than resetting the filters.
                if (chips.isNotEmpty()) FilterSummaryRow(chips, onClear = { showFilter = true })
                // weight(1f) gives the canvas all the height left under the header and the
                // optional chip row, and BoxWithConstraints exposes that size to the content.
                BoxWithConstraints(modifier = Modifier.fillMaxWidth().weight(1f)) {
                    // SquareBoardBoxContent returns a function, which is invoked right away with
                    // this BoxWithConstraints scope so it can read the constraints.
                    SquareBoardBoxContent(showSheEntrance, sheCollapsed, onOpenShe, onToggleSheCollapse, uiState, vm, onPost, onOpenSelf, onOpenUser)(this)
                }
            }
        }
    }
    // The sheet is composed outside RaceTheme. Applying filters passes the new value to the view
    // model and then closes the sheet. Guests get showCityChip set to false.
    if (showFilter) SquareFilterSheet(ui.filters, ui.hasLocation, onDismiss = { showFilter = false }, onApply = { vm.applyFilters(it); showFilter = false }, showCityChip = !isGuest)
}

/**
 * The title row has the brand text on the left, with a weighted spacer pushing the two pills to
 * the right edge.
 */
@Composable
private fun SquareHeader(alive: Int, filterActive: Boolean, onNextBatch: () -> Unit, onShowFilter: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().padding(start = 20.dp, top = 12.dp, end = 20.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // alignByBaseline on both texts overrides the Bottom alignment, so the two different
            // fonts sit on a shared baseline.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Bottom) {
                Text(text = "广场", modifier = Modifier.alignByBaseline(), color = SbColors.Neutral.ink, style = RaceText.heavy(size = 30f, letterEm = -0.02f, lh = 1.05f))
                Text(text = "PLAZA", modifier = Modifier.alignByBaseline(), color = WarmColors.primary.copy(alpha = 0.9f), style = RaceText.bebas(size = 25f).copy(fontStyle = FontStyle.Italic))
            }
            Spacer(Modifier.weight(1f))
            HeaderPill(icon = Icons.Filled.Refresh, label = "换一批", onClick = onNextBatch)
            Spacer(Modifier.width(8.dp))
            HeaderPill(icon = Icons.Filled.Tune, label = "筛选", onClick = onShowFilter, selected = filterActive)
        }
        // squareSubtitle receives the number of loaded items. A null result hides the location
        // subtitle row entirely.
        val subtitle = squareSubtitle(alive)
        if (subtitle != null) {
            Row(modifier = Modifier.padding(top = 9.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(imageVector = Icons.Outlined.Place, contentDescription = null, tint = WarmColors.primary, modifier = Modifier.size(14.dp))
                Text(text = subtitle, color = SbColors.Neutral.ink3, fontSize = 12.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/** 图标+文字胶囊；选中态：浅色底 + 描边 + 右上角圆点。 */
@Composable
private fun HeaderPill(icon: ImageVector, label: String, onClick: () -> Unit, selected: Boolean = false) {
    // A pill radius combined with the 36dp height and an 18dp warmCard radius makes the ends fully
    // round, and the selected border follows the same outline.
    val pillShape = RoundedCornerShape(SbRadiusGenerated.pill)
    // The outer Box lets the selection dot overlap the pill's top-right corner instead of taking
    // up space in the row.
    Box(contentAlignment = Alignment.TopStart) {
        val fg = if (selected) WarmColors.primary else SbColors.Neutral.ink
        Row(
            modifier =
                Modifier
                    .height(36.dp)
                    .warmCard(radius = 18.dp, color = if (selected) WarmColors.tint else Color.White)
                    .then(if (selected) Modifier.border(1.2.dp, WarmColors.primary.copy(alpha = 0.45f), pillShape) else Modifier)
                    .clickable(onClick = onClick)
                    .padding(horizontal = 13.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(imageVector = icon, contentDescription = null, tint = fg, modifier = Modifier.size(16.dp))
            Text(text = label, color = fg, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
        }
        // The dot is 9dp filled with the tint colour, then inset by 1dp and filled red, which
        // leaves a 7dp red dot inside a 1dp tint ring.
        if (selected) {
            @Suppress("MagicNumber")
            Box(modifier = Modifier.align(Alignment.TopEnd).padding(top = 4.dp, end = 5.dp).size(9.dp).background(WarmColors.tint, CircleShape).padding(1.dp).background(SbColors.Semantic.danger, CircleShape))
        }
    }
}

/** 已生效筛选标签摘要条；点击进筛选。 */
@Composable
private fun FilterSummaryRow(chips: List<SquareFilterChip>, onClear: () -> Unit) {
    // horizontalScroll is applied before padding, so the side padding scrolls along with the
    // chips. One clickable covers the whole strip, so there are no per-chip actions.
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(start = 20.dp, top = 10.dp, end = 20.dp, bottom = 4.dp).clickable(onClick = onClear),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // This fixed label stays first in the scrolling row, and the chips follow it in list
        // order.
        Text(text = "已筛选", color = WarmColors.primary, style = RaceText.mono(size = 11f, letterEm = 0.08f))
        chips.forEach { chip ->
            Row(
                modifier = Modifier.height(26.dp).warmCard(radius = 13.dp).padding(horizontal = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(imageVector = chipIcon(chip), contentDescription = null, tint = WarmColors.primary, modifier = Modifier.size(13.dp))
                Text(text = chip.label, color = SbColors.Neutral.ink, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Maps each chip kind to an icon, and the when must cover every SquareChipIcon value.
 */
private fun chipIcon(c: SquareFilterChip): ImageVector {
    return when (c.icon) {
        SquareChipIcon.FEMALE -> Icons.Filled.Female
        SquareChipIcon.MALE -> Icons.Filled.Male
        // Sport chips use the sport's own icon, falling back to the generic tune icon when the
        // chip carries no sport.
        SquareChipIcon.SPORT -> c.sport?.let { sportIcon(it) } ?: Icons.Filled.Tune
        SquareChipIcon.LEVEL -> Icons.Filled.SignalCellularAlt
        SquareChipIcon.DISTANCE -> Icons.Outlined.Place
    }
}

/**
 * Every node column is this wide whatever its avatar size, so each node takes the same footprint
 * on the canvas.
 */
internal val NODE_BOX = 104.dp

@Composable
internal fun SquareNode(user: SquareUser, isSelf: Boolean, size: Dp, modifier: Modifier, onClick: () -> Unit) {
    // Other users whose avatar size is at or below the third entry of SQUARE_NODE_SIZES count as
    // far. For example, a size equal to SQUARE_NODE_SIZES[2] gives alpha 0.92, while the current
    // user always stays fully opaque.
    val far = !isSelf && size <= SQUARE_NODE_SIZES[2].dp
    Column(
        modifier =
            modifier
                .width(NODE_BOX)
                .alpha(if (far) 0.92f else 1f)
                .clickable(onClick = onClick),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(contentAlignment = Alignment.TopStart) {
            Box(
                modifier =
                    Modifier
                        .shadow(10.dp, CircleShape, ambientColor = WarmColors.shadowAmbient, spotColor = WarmColors.shadowSpot)
                        .then(if (isSelf) Modifier.background(WarmColors.light, CircleShape).padding(3.dp) else Modifier)
                        .background(Color.White, CircleShape)
                        .padding(3.dp),
            ) {
                // The avatar falls back to the name "友" when there is no nickname, which differs
                // from the fallback used for the label below.
                WarmAvatar(imageUrl = user.avatarUrl, name = user.nickname ?: "友", size = size)
            }
            // The current user gets the "我" badge, while other users get a gender badge only when
            // genderTone recognises their gender.
            if (isSelf) {
                Box(
                    modifier =
                        Modifier
                            .align(Alignment.BottomEnd)
                            .offset(x = 6.dp, y = 4.dp)
                            .height(20.dp)
                            .border(2.dp, Color.White, RoundedCornerShape(SbRadiusGenerated.pill))
                            .clip(RoundedCornerShape(SbRadiusGenerated.pill))
                            .background(WarmColors.gradient)
                            .padding(horizontal = 7.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("我", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Black)
                }
            } else {
                // The badge is 19dp with a 2dp white ring, leaving a 15dp tinted circle with an
                // 11dp icon.
                genderTone(user.gender)?.let { (tone, icon) ->
                    Box(
                        modifier =
                            Modifier
                                .align(Alignment.BottomEnd)
                                .offset(x = (-1).dp, y = (-2).dp)
                                .size(19.dp)
                                .background(Color.White, CircleShape)
                                .padding(2.dp)
                                .background(tone.bg, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(imageVector = icon, contentDescription = null, tint = tone.fg, modifier = Modifier.size(11.dp))
                    }
                }
            }
        }
        // The current user is always labelled "我", and other users without a nickname show "运动搭子".
        val nick = if (isSelf) "我" else (user.nickname ?: "运动搭子")
        Text(
            text = nick,
            modifier =
                Modifier
                    .widthIn(max = 100.dp)
                    .shadow(4.dp, RoundedCornerShape(SbRadiusGenerated.pill), ambientColor = WarmColors.shadowAmbient, spotColor = WarmColors.shadowSpot)
                    .background(if (isSelf) WarmColors.tint else Color.White.copy(alpha = 0.94f), RoundedCornerShape(SbRadiusGenerated.pill))
                    .padding(horizontal = 9.dp, vertical = 2.dp),
            color = if (isSelf) WarmColors.primary else SbColors.Neutral.ink,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.ExtraBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        if (!isSelf) {
            // The caption is shown only for other users and only when squareNodeCaption returns
            // text. The -3dp offset pulls it up against the name label.
            squareNodeCaption(user)?.let {
                Text(text = it, color = SbColors.Neutral.ink2, style = RaceText.mono(size = 9.5f, letterEm = 0.02f, lh = 1.3f), maxLines = 1, modifier = Modifier.offset(y = (-3).dp).background(Color.White.copy(alpha = 0.78f), RoundedCornerShape(SbRadiusGenerated.pill)).padding(horizontal = 6.dp))
            }
        }
    }
}

private val FemaleTone = WarmColors.apricot
private val MaleTone = WarmColors.mist
/**
 * Only the exact strings "FEMALE" and "MALE" produce a tone and icon. Null, lowercase or any other
 * value yields null, and no badge is drawn.
 */
private fun genderTone(gender: String?): Pair<WarmTone, ImageVector>? {
    return when (gender) {
        "FEMALE" -> FemaleTone to Icons.Filled.Female
        "MALE" -> MaleTone to Icons.Filled.Male
        else -> null
    }
}

/** 「她社」入口：为真时显示紧凑胶囊，否则显示完整卡片；点主体进入，点箭头切换。 */
@Composable
internal fun SheSocietyEntrance(show: Boolean, onOpen: () -> Unit, onToggle: () -> Unit, modifier: Modifier = Modifier) {
    // One gradient brush is shared by both layouts, so the pill and the card look alike during the
    // crossfade.
    val brand = Brush.linearGradient(listOf(SbColors.Brand.secondarySoft, SbColors.Brand.secondary))
    // When show flips, Crossfade fades between the two layouts using the medium motion spec. The
    // lambda's compact parameter equals the target state.
    Crossfade(
        targetState = show,
        modifier = modifier,
        animationSpec = SbMotionGenerated.medium,
    ) { compact ->
        val pill = RoundedCornerShape(SbRadiusGenerated.pill)
        // In the compact layout, a full-width Box anchors the pill to the bottom-right corner.
        if (compact) {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.BottomEnd) {
                Row(
                    modifier =
                        Modifier
                            .padding(end = 16.dp, bottom = 16.dp)
                            .height(38.dp)
                            .shadow(elevation = 8.dp, shape = pill, spotColor = SbColors.Brand.secondary)
                            .clip(pill)
                            .background(brand),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The icon and text area only opens the club, with a separate 30dp arrow area
                    // after a 1dp divider that only toggles.
                    Row(
                        modifier = Modifier
                            .clickable(onClick = onOpen)
                            .padding(start = 13.dp, end = 6.dp)
                            .height(38.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(5.dp),
                    ) {
                        Icon(imageVector = Icons.Filled.Female, contentDescription = null, tint = Color.White, modifier = Modifier.size(15.dp))
                        Text(text = "她社", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Black)
                    }
                    Box(modifier = Modifier.width(1.dp).height(38.dp).background(Color.White.copy(alpha = 0.18f)))
                    Box(
                        modifier = Modifier
                            .clickable(onClick = onToggle)
                            .width(30.dp)
                            .height(38.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // In the compact layout the arrow points up and is labelled "展开" for
                        // accessibility.
                        Icon(imageVector = Icons.Filled.ExpandLess, contentDescription = "展开", tint = Color.White, modifier = Modifier.size(16.dp))
                    }
                }
            }
        } else {
            val card = RoundedCornerShape(20.dp)
            // The full card spans the width with 16dp side margins. Its shadow, clip and gradient
            // follow the same ordering as the compact pill.
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, end = 16.dp, bottom = 14.dp)
                        .shadow(
                            elevation = 12.dp,
                            shape = card,
                            spotColor = SbColors.Brand.secondary,
                        ).clip(card)
                        .background(brand)
                        .padding(start = 12.dp, end = 10.dp, top = 12.dp, bottom = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the clickable body all the width left after the fixed 30dp
                // toggle box, so taps on the text open the club.
                Row(
                    modifier =
                        Modifier
                            .weight(1f)
                            .clickable(onClick = onOpen),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(modifier = Modifier.size(42.dp).clip(RoundedCornerShape(14.dp)).background(Color.White.copy(alpha = 0.16f)), contentAlignment = Alignment.Center) {
                        Icon(imageVector = Icons.Filled.Female, contentDescription = null, tint = Color.White, modifier = Modifier.size(22.dp))
                    }
                    Spacer(Modifier.width(12.dp))
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(text = "她社", color = Color.White, style = RaceText.heavy(size = 16f, lh = 1.3f))
                            Text(text = "HER CLUB", color = Color.White.copy(alpha = 0.7f), style = RaceText.bebas(size = 15f, letterEm = 0.06f))
                            Icon(imageVector = Icons.Filled.ChevronRight, contentDescription = null, tint = Color.White.copy(alpha = 0.85f), modifier = Modifier.size(15.dp))
                        }
                        Text(text = "女生专属运动社群 · 仅女生可见", color = Color.White.copy(alpha = 0.85f), fontSize = 11.5.sp)
                    }
                }
                // clickable is applied after clip, so the 30dp toggle reacts only within its
                // rounded square, and it calls onToggle rather than onOpen.
                Box(
                    modifier = Modifier
                        .size(30.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color.White.copy(alpha = 0.14f))
                        .clickable(onClick = onToggle),
                    contentAlignment = Alignment.Center,
                ) {
                    // In the full layout the arrow points down and is labelled "折叠" for
                    // accessibility.
                    Icon(imageVector = Icons.Filled.ExpandMore, contentDescription = "折叠", tint = Color.White, modifier = Modifier.size(16.dp))
                }
            }
        }
    }
}
