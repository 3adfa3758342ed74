/*
 * Builds the horizontal sport filter row. Each composition creates a content slot over
 * COACH_SPORT_FILTERS and feeds it to LazyRow items by index, with a null key and a null content
 * type.
 */
package com.rensavan.feature.coach.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.rensavan.design.generated.SbSpacingGenerated

/**
 * 运动项目筛选行:横向 LazyRow,为 [COACH_SPORT_FILTERS] 中每一项显示一个可选 Chip。
 */
public class CoachSportFilterItem(
    private val uiState: State<CoachListUiState>,
    private val vm: CoachListViewModel,
) {
    @Composable
    public operator fun invoke(scope: LazyItemScope) {
        // The gap between chips comes from the generated sm spacing token.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(space = SbSpacingGenerated.sm)) {
            val list = COACH_SPORT_FILTERS
            val content = CoachSportItemContent(list, vm, uiState)
            // A null key makes each item keyed by its position. The content type is resolved per
            // index and here is always null.
            items(list.size, null, CoachSportItemContentType(CoachSportNullContentType, list)) { index ->
                content(this, index)
            }
        }
    }

}
