package com.rensavan.feature.activity.race

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape

/** 统一的 `RoundedCornerShape(RaceDims.radius)` 单例 */
val raceShape: Shape = RoundedCornerShape(RaceDims.radius)
