/*
 * Shows each sport of a coach card as a display-only chip. Each index is mapped into the captured
 * list.
 */
package com.rensavan.feature.coach.list

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rensavan.design.component.SbChip

/**
 * 教练卡片内 LazyRow `items(...)` 的内容槽位:为每个运动项目显示一个只读 Chip。
 *
 * @param items 捕获的运动项目列表
 */
public class CoachCardItemContent(private val items: List<String>) {
    @Composable
    public operator fun invoke(scope: LazyItemScope, index: Int) {
        val sport: String = items[index]
        // coachSportLabel turns the raw sport value into display text. No selected flag or click
        // handler is passed.
        SbChip(coachSportLabel(sport))
    }
}
