/*
 * Renders one lazy-list item for the coach workbench. It is a card with a title, a summary line
 * built from the current coach data, and four rows that each navigate to a fixed route. The
 * summary appears only while the coach state holds a non-null value.
 */
package com.rensavan.feature.profile.workbench

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavController

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbCard
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.coach.api.dto.CoachDto
import com.rensavan.feature.coach.list.formatRating

/**
 * 教练工作台 LazyColumn item · 教练主数据 + 工作台入口（管理排期 / 待接单 / 编辑资料 / 收入明细）。
 */
@Composable
internal fun LazyItemScope.CoachInfoItem(
    navController: NavController,
    coachDto: State<CoachDto?>,
) {
    SbCard(modifier = Modifier.fillMaxWidth()) {
        // Reading the State value here makes the card recompose when the coach data changes. A
        // null value hides only the summary line; the four entry rows still show.
        val c = coachDto.value
        Column(
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "教练工作台",
                color = SbColors.Neutral.ink,
                style = SbTypeGenerated.titleMd,
            )
            // 主数据（评分 / 评价 / 等级）
            if (c != null) {
                // Collects the summary pieces and joins them with " · ". For example, reviewCount
                // 12 with tier GOLD gives three parts: the formatted rating, "12 评价" and "金牌教练". A
                // reviewCount of 0 with any other tier gives only "暂无评价".
                val parts = buildList {
                    if (c.reviewCount > 0) {
                        add("评分 ${formatRating(c.avgRating)}")
                        add("${c.reviewCount} 评价")
                    } else {
                        add("暂无评价")
                    }
                    // The tier check is an exact, case-sensitive string match, so any other tier
                    // value adds nothing.
                    if (c.tier == "GOLD") add("金牌教练")
                }.joinToString(" · ")
                Text(
                    text = parts,
                    color = SbColors.Neutral.ink3,
                    style = SbTypeGenerated.labelMd,
                )
            }
            // 4 入口
            WorkbenchEntryRow(title = "管理排期", onClick = { navController.navigate("coaches/schedule") })
            WorkbenchEntryRow(title = "待接单", onClick = { navController.navigate("coaches/requests-inbox") })
            // The edit-profile row reuses the coaches/apply route.
            WorkbenchEntryRow(title = "编辑教练资料", onClick = { navController.navigate("coaches/apply") })
            WorkbenchEntryRow(title = "收入明细", onClick = { navController.navigate("coaches/earnings") })
        }
    }
}
