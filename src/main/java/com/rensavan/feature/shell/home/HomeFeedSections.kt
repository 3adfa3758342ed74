/*
 * Builds the home feed's sections as standalone composables, each driven only by the data and
 * callbacks its caller passes in. The banner pager loops by giving the pager a very long virtual
 * page count and mapping each page back to a slide with a modulo. Autoplay runs in an effect that
 * restarts whenever dragging, the resumed flag or the interval changes. The route helpers turn
 * enum names and metre distances into short display strings. The buddy and venue sections switch
 * on HomeSectionState between a pulsing skeleton, an empty card with an action, and a card
 * carousel.
 */
package com.rensavan.feature.shell.home

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.RepeatMode
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Stadium
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbBanner
import com.rensavan.design.component.SbHCarousel
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.warm.WarmAvatar
import com.rensavan.feature.common.warm.warmCard
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.common.warm.WarmEmptyCard
import com.rensavan.feature.common.warm.WarmSectionHeader
import com.rensavan.feature.match.data.model.SportCategory
import com.rensavan.feature.route.api.dto.RouteSummaryDto
import com.rensavan.feature.route.data.model.RouteSportType
import com.rensavan.feature.shell.home.banner.BannerNav
import com.rensavan.feature.shell.home.banner.bannerNav
import com.rensavan.feature.shell.home.banner.BannerSlide
import com.rensavan.feature.shell.home.banner.CarouselModel

import kotlinx.coroutines.delay

/**
 * 综合页区块：轮播 / 流行运动 / 推荐路线 / 推荐搭子 / 话题精选 / 热门场馆。
 */


private const val LOOP_MULTIPLIER = 1000

/**
 * Lower bound on the autoplay interval, so an autoplayMs of 0, a negative value or 500 all wait
 * 2000 ms between pages.
 */
private const val MIN_AUTOPLAY_MS = 2_000L

/**
 * Shared by the route and buddy carousels; the venue carousel passes horizontal-only padding
 * instead, so it has no top or bottom inset.
 */
private val CardRowPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 2.dp, bottom = 10.dp)

/** 轮播图；无 slides 时显示静态兜底 banner。 */
@Composable
fun HomeBannerSection(
    model: CarouselModel,
    resumed: Boolean,
    onSlideClick: (BannerSlide) -> Unit,
    onSlideShown: (BannerSlide) -> Unit,
    modifier: Modifier = Modifier,
) {
    // With no slides the static banner is shown and the early return skips creating any pager
    // state or effects.
    if (model.slides.isEmpty()) {
        SbBanner(
            title = "夏日跑步季 · 组队打卡",
            subtitle = "报名周末晨跑团，完赛得运动徽章",
            modifier = modifier.padding(horizontal = 20.dp),
        )
        return
    }
    // 以 bannerId 集合作 key：换批数据时重建 Pager 并重置分页。
    val slides = model.slides
    // A slide with no bannerId falls back to a key built from its target id, so every slide still
    // contributes a stable string to the key list.
    val bannerIds = slides.map { it.bannerId ?: "route:${it.target.id}" }
    // Everything remembered inside this block, including the pager state, is discarded when the id
    // list changes, so a new batch starts again at its first slide.
    key(bannerIds) {
        // 无限循环：超长虚拟分页，pageCount = N * LOOP_MULTIPLIER，初始页居中并对齐到 N 的整倍数。
        // N=1 不循环，也不显示页码标签。
        val loop = slides.size > 1
        // Example with 3 slides: pageCount is 3000, half is 1500, and 1500 % 3 is 0, so
        // initialPage is 1500. That page maps to slide 0 and leaves about 1500 pages to swipe in
        // each direction.
        val pageCount = if (loop) slides.size * LOOP_MULTIPLIER else 1
        val initialPage = if (loop) pageCount / 2 - (pageCount / 2) % slides.size else 0
        // The pageCount lambda returns the value computed for this key, and that value only
        // changes when the block is rebuilt for a new id list.
        val pagerState = rememberPagerState(initialPage = initialPage, pageCount = { pageCount })
        // The slide index derived from the virtual page. It keys the effect below, which also runs
        // on first composition, so the first visible slide is reported immediately.
        val current = pagerState.currentPage % slides.size

        // 每换页（含自动滚动、手动滑动）回报一次当前 slide。
        LaunchedEffect(current) { onSlideShown(slides[current]) }

        // 自动切换：拖动中或未 resumed 时暂停。
        val dragged by pagerState.interactionSource.collectIsDraggedAsState()
        // A single slide never autoplays, because the effect is not composed at all.
        if (loop) {
            // A change to any key cancels the running loop. Starting a drag therefore stops
            // autoplay, and releasing it restarts the loop with a full fresh delay rather than
            // scrolling at once.
            LaunchedEffect(dragged, resumed, model.autoplayMs) {
                // When the screen is not resumed, the effect ends without scrolling and waits for
                // the next key change.
                if (dragged || !resumed) return@LaunchedEffect
                // The interval is read again on every wait, but a change to autoplayMs already
                // restarts the effect through its key.
                delay(model.autoplayMs.coerceAtLeast(MIN_AUTOPLAY_MS))
                while (true) {
                    // Advances the virtual page rather than the slide index; the modulo in the
                    // page content wraps it back to slide 0 after the last slide.
                    pagerState.animateScrollToPage(pagerState.currentPage + 1)
                    delay(model.autoplayMs.coerceAtLeast(MIN_AUTOPLAY_MS))
                }
            }
        }

        // The horizontal content padding narrows each page so the edges of neighbouring pages show
        // at both sides.
        HorizontalPager(
            state = pagerState,
            modifier = modifier,
            contentPadding = PaddingValues(horizontal = 20.dp),
            pageSpacing = SbSpacingGenerated.md,
        ) { page ->
            val slide = slides[page % slides.size]
            // The label is built from the slide index and the slide count. It is null for a single
            // slide, and the card then draws no page label.
            val pageLabel = if (loop) bannerPageLabel(page % slides.size, slides.size) else null
            // The click lambda captures the slide mapped for this virtual page, so a tap reports
            // the slide the user sees.
            BannerSlideCard(slide = slide, pageLabel = pageLabel) { onSlideClick(slide) }
        }
    }
}

/**
 * 轮播单页：主图（无图为骨架色底）+ 底部渐变叠层标题/副标题 + 右下页码标签 + 右上广告角标。
 * 仅当 [bannerNav] 有跳转目标时可点击。
 */
@Composable
private fun BannerSlideCard(slide: BannerSlide, pageLabel: String?, onClick: () -> Unit) {
    // The skeleton background is always painted under the image, so it shows while the image loads
    // or when imageUrl is null.
    val shape = RoundedCornerShape(SbRadiusGenerated.lg)
    val nav = bannerNav(slide.target, null)
    // A slide whose target resolves to BannerNav.None gets no click modifier, so onClick is never
    // called for it.
    val clickable = nav !is BannerNav.None
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(2f)
            .clip(shape)
            .background(SbColors.Functional.skeleton)
            .then(if (clickable) Modifier.clickable(onClick = onClick) else Modifier),
        contentAlignment = Alignment.TopStart,
    ) {
        // When there is no image URL, only the skeleton-coloured box is drawn.
        slide.imageUrl?.let {
            AsyncImage(
                model = it,
                contentDescription = slide.overlayTitle,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }

        // 底部 55% 高的渐变叠层，保证白色标题在任意图片上可读；右侧留 70dp 给页码标签。
        if (slide.overlayTitle != null) {
            // The gradient is drawn only when a title exists, so untitled slides show the image
            // without darkening.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.55f)
                    .align(Alignment.BottomCenter)
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Transparent,
                                SbColors.Neutral.ink.copy(alpha = 0.55f),
                            ),
                        ),
                    ),
            )
            // The 70dp end padding keeps the title and subtitle from running under the
            // bottom-right page label.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 16.dp, end = 70.dp, bottom = 14.dp),
            ) {
                Text(
                    text = slide.overlayTitle,
                    color = Color.White,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Black,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // A subtitle without a title is never shown, because it sits inside the title
                // check.
                slide.overlaySubtitle?.let {
                    Text(
                        text = it,
                        color = Color.White.copy(alpha = 0.9f),
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }

        // 页码标签（如 1/N），仅循环轮播时显示。
        if (pageLabel != null) {
            // Padding applied before clip and background makes the outer inset; the padding after
            // them makes the pill's inner spacing.
            Text(
                text = pageLabel,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(
                        end = 14.dp,
                        bottom = 15.dp,
                    )
                    .clip(RoundedCornerShape(SbRadiusGenerated.pill))
                    .background(Color.White.copy(alpha = 0.92f))
                    .padding(horizontal = 9.dp, vertical = 2.dp),
                color = WarmColors.primary,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        // adLabel is a flag, and when it is set a fixed ad tag is drawn in the top-right corner
        // above the image.
        if (slide.adLabel) {
            Text(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(SbSpacingGenerated.sm)
                    .clip(RoundedCornerShape(SbRadiusGenerated.pill))
                    .background(SbColors.Neutral.scrim)
                    .padding(horizontal = 6.dp, vertical = 1.dp),
                text = "广告",
                style = SbTypeGenerated.labelSm,
                color = Color.White,
            )
        }
    }
}

/** 运动类型枚举名 → 中文标签；未知类型原样返回。 */
fun routePlanSportLabel(t: String): String =
    RouteSportType.entries.firstOrNull { it.name == t }?.label ?: t

/** 路线难度枚举名 → 中文标签；未知难度原样返回。 */
fun routeDifficultyLabel(d: String): String = when (d) {
    "EASY" -> "轻松"
    "MODERATE" -> "进阶"
    "HARD" -> "挑战"
    else -> d
}

/** 米 → km，保留一位小数（截断），小数为 0 时省略。 */
fun formatRouteKm(m: Int): String {
    // Truncates to tenths of a kilometre. For example, 12345 m gives tenths 123, decimal 3 and
    // whole 12, producing "12.3km". 5000 m gives "5km", and 99 m gives "0km".
    val tenths = m / 100
    val decimal = tenths % 10
    val whole = tenths / 10
    return if (decimal == 0) "${whole}km" else "$whole.${decimal}km"
}

/** 按运动类型的每公里分钟数粗估用时。 */
fun estimateDuration(sportType: String, distanceM: Int): String {
    // Minutes per kilometre by sport name. Any name not listed, including an unknown one, uses 6.
    val minPerKm = when (sportType) {
        "TRAILRUNNING" -> 9
        "RIVERTRACING" -> 12
        "CYCLING" -> 3
        "MOUNTAINEERING" -> 12
        "HIKING" -> 12
        else -> 6
    }
    // Integer arithmetic truncates. HIKING at 8500 m gives 8500*12/1000 = 102 minutes, which
    // becomes "约1h42m". CYCLING at 10000 m gives 30, shown as "约30min", and exactly 120 minutes
    // shows as "约2h".
    val minutes = distanceM * minPerKm / 1000
    return if (minutes >= 60) {
        val hours = minutes / 60
        val rest = minutes % 60
        "约${hours}h" + (if (rest > 0) "${rest}m" else "")
    } else {
        "约${minutes}min"
    }
}

/**
 * Shows every SportCategory entry in declaration order as a tappable label. onSportClick defaults
 * to calling onSeeAll, so without its own handler a tap on any sport opens the full category list.
 */
@Composable
fun PopularSportsSection(
    onSeeAll: () -> Unit = {},
    onSportClick: (SportCategory) -> Unit = { onSeeAll() },
) {
    Column {
        WarmSectionHeader("流行运动", "SPORTS", "全部分类", onSeeAll)
        LazyRow(
            contentPadding = PaddingValues(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            val sports = SportCategory.entries.toList()
            // The index is ignored; only the sport is passed to the click callback.
            itemsIndexed(sports) { _, sport ->
                Text(
                    text = sport.label,
                    modifier = Modifier.clickable { onSportClick(sport) },
                    color = SbColors.Neutral.ink,
                    fontSize = 12.sp,
                )
            }
        }
    }
}

/**
 * A null onSeeMore is passed straight to the header. When routes is empty, the fixed sample routes
 * and their shared card content are shown instead of real data.
 */
@Composable
fun RecommendedRoutesSection(
    routes: List<RouteSummaryDto> = emptyList(),
    onRouteClick: (String) -> Unit = {},
    onSeeMore: (() -> Unit)? = null,
) {
    Column {
        WarmSectionHeader("推荐路线", null, "更多", onSeeMore)
        // 无数据时展示示例路线。
        if (routes.isEmpty()) {
            SbHCarousel(sampleRoutes, Modifier, 12.dp, CardRowPadding, HomeFeedRouteCardContent)
        } else {
            // The cover image falls back to staticMapUrl when coverUrl is null. A tap reports only
            // the route's id.
            SbHCarousel(routes, Modifier, 12.dp, CardRowPadding) { r ->
                HomeRouteCard(
                    r.name,
                    formatRouteKm(r.distanceM),
                    routeDifficultyLabel(r.difficulty),
                    routeCardMeta(r.sportType, r.distanceM),
                    r.coverUrl ?: r.staticMapUrl,
                    r.previewPath,
                ) { onRouteClick(r.id) }
            }
        }
    }
}

/** 加载中占位：三张呼吸闪烁的骨架卡 + 提示文字。 */
@Composable
private fun SectionSkeleton(text: String) {
    // One alpha value moves from 0.4 to 0.9 over 900 ms and then reverses, giving a 1.8 s cycle.
    // All three boxes read the same value, so they pulse together.
    val transition = rememberInfiniteTransition(label = "sk")
    val alpha by transition.animateFloat(
        initialValue = 0.4f,
        targetValue = 0.9f,
        animationSpec = infiniteRepeatable(tween(900), RepeatMode.Reverse),
        label = "a",
    )
    val color = SbColors.Functional.skeleton.copy(alpha = alpha)
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(
            modifier = Modifier.padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The placeholders use the same 114dp width and 20dp corner radius as the buddy cards
            // they stand in for.
            repeat(3) {
                Box(
                    Modifier
                        .width(114.dp)
                        .height(132.dp)
                        .clip(RoundedCornerShape(20.dp))
                        .background(color),
                )
            }
        }
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 20.dp),
            color = SbColors.Neutral.ink3,
            fontSize = 12.sp,
        )
    }
}

/** 结果所在距离范围提示。 */
@Composable
private fun SectionRangeHint(label: String) {
    // Shown above a result carousel only when the Found state carries a range label.
    Row(
        modifier = Modifier.padding(start = 20.dp, end = 20.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Icon(
            Icons.Filled.LocationOn,
            contentDescription = null,
            modifier = Modifier.size(13.dp),
            tint = WarmColors.primary,
        )
        Text(text = label, color = WarmColors.primary, fontSize = 11.5.sp)
    }
}

/**
 * Loading shows the skeleton and Empty shows a card whose action calls onPostMoment, not
 * onFindMatch. Found shows an optional range hint and then one card per buddy.
 */
@Composable
fun RecommendedBuddiesSection(
    state: HomeSectionState<BuddyItem>,
    onFindMatch: () -> Unit = {},
    onPostMoment: () -> Unit = {},
    onOpenProfile: (String) -> Unit = {},
) {
    Column {
        WarmSectionHeader("推荐搭子", null, "去匹配", onFindMatch)
        when (state) {
            is HomeSectionState.Loading -> SectionSkeleton("正在由近及远为你找搭子…")
            is HomeSectionState.Empty -> WarmEmptyCard(
                "附近暂无搭子",
                "先发条动态，让附近的运动搭子发现你",
                "发布动态",
                onPostMoment,
                Icons.Filled.People,
                Modifier.padding(horizontal = 20.dp),
            )
            is HomeSectionState.Found -> {
                // The hint is skipped when rangeLabel is null, so the carousel then sits directly
                // under the header.
                state.rangeLabel?.let { SectionRangeHint(it) }
                // Each card opens the profile by the buddy's userId. The name and meta lines are
                // each kept to a single ellipsized line, so every card has the same height.
                SbHCarousel(state.items, Modifier, 12.dp, CardRowPadding) { b ->
                    Column(
                        modifier = Modifier
                            .width(114.dp)
                            .warmCard(20.dp)
                            .clickable { onOpenProfile(b.userId) }
                            .padding(start = 8.dp, top = 16.dp, end = 8.dp, bottom = 14.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        WarmAvatar(b.avatarUrl, b.name, 58.dp, Modifier, true)
                        Text(
                            text = b.name,
                            modifier = Modifier.padding(top = 4.dp),
                            color = SbColors.Neutral.ink,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Black,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Text(
                            text = b.meta,
                            color = SbColors.Neutral.ink3,
                            fontSize = 11.5.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Renders the fixed sampleTopics list inside one card. The header action and every row call the
 * same onOpenGroup with no topic argument, so all taps lead to the same place.
 */
@Composable
fun GroupTopicsSection(onOpenGroup: () -> Unit = {}) {
    Column {
        WarmSectionHeader("她社 · 话题精选", null, "进她社", onOpenGroup) {
            Icon(
                Icons.Filled.Tag,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = WarmColors.primary,
            )
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .warmCard(20.dp),
        ) {
            sampleTopics.forEachIndexed { index, topic ->
                // 条目之间的分隔线
                if (index > 0) {
                    // The divider is drawn before every row except the first, so n topics produce
                    // n-1 dividers.
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(1.dp)
                            .background(WarmColors.divider),
                    )
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = onOpenGroup)
                        .padding(horizontal = 15.dp, vertical = 13.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Box(
                        modifier = Modifier
                            .size(36.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(WarmColors.tint),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            Icons.Filled.Tag,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = WarmColors.primary,
                        )
                    }
                    // The weight makes the text column take the remaining width, which keeps the
                    // chevron at the right edge even when a title is long.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = topic.title,
                            color = SbColors.Neutral.ink,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // This line has no maxLines, so a long group name or count can wrap onto
                        // more lines.
                        Text(
                            text = "${topic.group} · ${topic.count} 人讨论",
                            color = SbColors.Neutral.ink3,
                            fontSize = 11.5.sp,
                        )
                    }
                    Icon(
                        Icons.Filled.ChevronRight,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = SbColors.Neutral.ink3,
                    )
                }
            }
        }
    }
}

/**
 * Follows the same three-way state pattern as the buddies section. The Empty card's action reuses
 * onSeeMore, and a venue card tap is handled by HotVenueCard through onVenueClick.
 */
@Composable
fun HotVenuesSection(
    state: HomeSectionState<VenueItem>,
    onSeeMore: () -> Unit = {},
    onVenueClick: (String) -> Unit = {},
) {
    Column {
        WarmSectionHeader("热门场馆", null, "更多", onSeeMore)
        when (state) {
            is HomeSectionState.Loading -> SectionSkeleton("正在由近及远为你找场馆…")
            is HomeSectionState.Empty -> WarmEmptyCard(
                "附近暂无场馆",
                "换个区域看看，或去场馆库逛逛",
                "去场馆库",
                onSeeMore,
                Icons.Filled.Stadium,
                Modifier.padding(horizontal = 20.dp),
            )
            is HomeSectionState.Found -> {
                state.rangeLabel?.let { SectionRangeHint(it) }
                // Unlike the other carousels, this one passes horizontal-only padding, so it gets
                // no extra top or bottom spacing.
                SbHCarousel(state.items, Modifier, 12.dp, PaddingValues(horizontal = 20.dp)) { item ->
                    HotVenueCard(item, onVenueClick)
                }
            }
        }
    }
}
