package com.rensavan.feature.match.filter

import androidx.compose.runtime.Composable
import com.rensavan.feature.match.data.model.SportCategory

/** 不渲染任何内容的分类占位。 */
internal val emptySportCategoryContent: @Composable (SportCategory) -> Unit = {
}
