/*
 * Renders the coach-search screen from the state that CoachListViewModel exposes, and holds the
 * helpers that turn a coach's price, rating and sports into display text. CoachListScreen collects
 * the model's ui state, asks for a load when it enters, and picks one layout: the coming-soon
 * page, a spinner, an error, an empty state, or a list. The list starts with a title, a row of
 * sport chips and a row of budget chips, then one CoachCard for each coach. Each chip tap goes
 * back to the model through setSportFilter or setBudget, and the screen redraws from the new
 * state.
 */
package com.rensavan.feature.coach.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbAvatar
import com.rensavan.design.component.SbAvatarSize
import com.rensavan.design.component.SbChip
import com.rensavan.design.component.SbCard
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbTierBadge
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.coach.api.dto.CoachDto
import com.rensavan.feature.common.ui.LoadOnEnterEffect
import com.rensavan.feature.match.data.model.sportLabelOf
import com.rensavan.feature.shell.coming.ComingSoonScreen
import org.koin.compose.viewmodel.koinViewModel
import kotlin.math.roundToInt

/**
 * The null key stands for no sport filter. It is sent as-is to setSportFilter and compared with
 * uiState.sport, so "全部" is highlighted only while that field is null.
 */
internal val COACH_SPORT_FILTERS: List<Pair<String?, String>> = listOf(
    null to "全部",
    "RUNNING" to "跑步",
    "SWIMMING" to "游泳",
    "FITNESS" to "健身",
    "YOGA" to "瑜伽",
    "PILATES" to "普拉提",
    "BADMINTON" to "羽毛球",
    "TENNIS" to "网球",
    "BASKETBALL" to "篮球",
    "CYCLING" to "骑行",
)

/** 标价区间（分）；null=不限。 */
internal val COACH_BUDGET_PRESETS: List<BudgetPreset> = listOf(
    BudgetPreset("不限", null, null),
    BudgetPreset("¥200以下", null, 20_000),
    BudgetPreset("¥200–500", 20_000, 50_000),
    BudgetPreset("¥500–1000", 50_000, 100_000),
    BudgetPreset("¥1000以上", 100_000, null),
)

/** 主标价文案：`¥150/课时`；无价 → `价格面议`。 */
fun formatPriceFen(priceFen: Int?): String =
    priceFen?.let { "¥${it / 100}/课时" } ?: "价格面议"

/** 评分格式化为一位小数。 */
fun formatRating(avgRating: Double): String {
    // Rounds to whole tenths first, so 4.86 becomes 49 and prints as "4.9", and 5.0 becomes 50 and
    // prints as "5.0". Integer division and remainder then split the digits.
    val tenths = (avgRating * 10).roundToInt()
    return "${tenths / 10}.${tenths % 10}"
}

/**
 * 内联评分：实心星标 + `4.9 (36)`。
 *
 * - `reviewCount == 0` → 「暂无评价」
 */
@Composable
fun CoachRatingInline(
    avgRating: Double,
    reviewCount: Int,
    modifier: Modifier = Modifier,
) {
    // A zero count hides the stars entirely, so avgRating is ignored in that case.
    if (reviewCount == 0) {
        Text(
            text = "暂无评价",
            style = SbTypeGenerated.labelMd,
            color = SbColors.Neutral.ink3,
            modifier = modifier,
        )
        // Returns early so the star row below is never emitted for a coach with no reviews.
        return
    }
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        modifier = modifier,
    ) {
        Icon(
            imageVector = Icons.Filled.Star,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = SbColors.Brand.primary,
        )
        // Shows the rounded rating and the raw count, for example 4.86 with 36 reviews gives "4.9
        // (36)".
        Text(
            text = "${formatRating(avgRating)} ($reviewCount)",
            style = SbTypeGenerated.labelMd,
            color = SbColors.Neutral.ink2,
        )
    }
}

/**
 * Passes the value straight to sportLabelOf from the match data model. CoachCard calls it once for
 * each sport type.
 */
fun coachSportLabel(s: String): String = sportLabelOf(s)

@Composable
fun CoachListScreen(
    onOpenDetail: (String) -> Unit,
    onBack: (() -> Unit)? = null,
    model: CoachListViewModel = koinViewModel(),
) {
    // Every branch below reads this one snapshot, so a chip tap recomposes the screen from the
    // model's updated state.
    val uiState by model.ui.collectAsState()
    // The retry button in the error state calls the same load, so a first load and a retry follow
    // one path.
    LoadOnEnterEffect { model.load() }

    // When the feature is off, the screen shows nothing but the placeholder and skips the list,
    // the filters and the loading states.
    if (uiState.featureOff) {
        ComingSoonScreen(
            title = "找教练即将开放",
            subtitle = "专业私教一对一，帮你更快进步。",
        )
        return
    }

    Box(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
        val loading: Boolean = uiState.loading
        val error: String? = uiState.error
        val coaches: List<CoachDto> = uiState.items

        // Order matters: the spinner and the error appear only while the list is empty. Once
        // coaches are loaded, a later reload or error keeps showing the existing list.
        when {
            loading && coaches.isEmpty() -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator(color = SbColors.Brand.primary) }

            error != null && coaches.isEmpty() -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) { SbEmptyState(title = "加载失败", body = error, actionLabel = "重试", onAction = { model.load() }) }

            // Reached only when not loading, with no error and no items. The title and filter
            // chips live inside the list branch, so they are not drawn here.
            coaches.isEmpty() -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) { SbEmptyState(title = "附近暂无私教", body = "换个运动项目试试，或稍后再来。") }

            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(SbSpacingGenerated.lg),
                verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
            ) {
                item {
                    Text(
                        text = "找教练",
                        style = SbTypeGenerated.titleMd,
                        color = SbColors.Neutral.ink,
                    )
                }
                // 运动项目筛选
                item {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // Every filter renders in one non-scrolling Row, so all ten chips share
                        // the screen width.
                        COACH_SPORT_FILTERS.forEach { (key, label) ->
                            SbChip(
                                label,
                                selected = uiState.sport == key,
                                onClick = { model.setSportFilter(key) },
                            )
                        }
                    }
                }
                // 预算筛选
                item {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // A chip is highlighted only when both bounds equal the current filter.
                        // Tapping a chip stores its bounds through setBudget.
                        COACH_BUDGET_PRESETS.forEach { preset ->
                            SbChip(
                                preset.label,
                                selected = uiState.priceMin == preset.minFen && uiState.priceMax == preset.maxFen,
                                onClick = { model.setBudget(preset.minFen, preset.maxFen) },
                            )
                        }
                    }
                }
                // Uses the coach id as the item key, so ids must be distinct within the list, as
                // Compose requires for lazy keys.
                items(uiState.items, key = { it.id }) { coach ->
                    CoachCard(coach = coach, onClick = { onOpenDetail(coach.id) })
                }
            }
        }
    }
}

/**
 * 私教卡：左侧头像；右侧依次为昵称、运动项目、标价、评分与等级徽章、服务区域（非空时）。
 */
@Composable
internal fun CoachCard(
    coach: CoachDto,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    SbCard(modifier = modifier.fillMaxWidth(), onClick = onClick) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
            verticalAlignment = Alignment.Top,
        ) {
            // With no nickname, the avatar falls back to the last four characters of uid. A uid
            // shorter than four characters is used whole.
            SbAvatar(
                imageUrl = coach.avatarUrl,
                size = SbAvatarSize.Md,
                fallbackText = coach.nickname ?: coach.uid.takeLast(4),
            )
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
            ) {
                // Falls back to the generic "教练" label when nickname is null, unlike the avatar,
                // which uses the uid.
                Text(
                    text = coach.nickname ?: "教练",
                    style = SbTypeGenerated.bodyMd,
                    color = SbColors.Neutral.ink,
                )
                // The nested LazyRow lets a coach with many sports scroll sideways inside the card
                // instead of wrapping. Items have no key, so they are tracked by position.
                LazyRow(horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
                    items(coach.sportTypes) { sportType ->
                        Text(
                            text = coachSportLabel(sportType),
                            style = SbTypeGenerated.labelMd,
                            color = SbColors.Neutral.ink2,
                        )
                    }
                }
                // Fen are divided by 100 with integer division, so 15050 fen shows as "¥150/课时"
                // and any remaining fen are dropped. A null price shows the negotiable label.
                Text(
                    text = formatPriceFen(coach.priceFen),
                    style = SbTypeGenerated.titleMd,
                    color = SbColors.Brand.primary,
                )
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
                ) {
                    // Passes the raw average and count, and the rounding and zero-review rule are
                    // applied inside CoachRatingInline.
                    CoachRatingInline(
                        avgRating = coach.avgRating,
                        reviewCount = coach.reviewCount,
                    )
                    SbTierBadge(tier = coach.tier)
                }
                // A null or blank service area adds no line at all, so the card's height depends
                // on whether this text has content.
                coach.serviceAreaText?.takeIf { it.isNotBlank() }?.let { decl ->
                    Text(
                        text = decl,
                        style = SbTypeGenerated.bodyMd,
                        color = SbColors.Neutral.ink2,
                    )
                }
            }
        }
    }
}
