/*
 * Provides a composable step header showing "01", "选运动" and how many sports sportsIn returns for a
 * category.
 */
package com.rensavan.feature.match.filter

import androidx.compose.runtime.Composable
import com.rensavan.feature.common.warm.WarmStepHeader
import com.rensavan.feature.match.data.model.SportCategory

internal val sportStepHeaderContent: @Composable (SportCategory) -> Unit = { cat ->
    WarmStepHeader("01", "选运动", "${sportsIn(cat).size} 项")
}
