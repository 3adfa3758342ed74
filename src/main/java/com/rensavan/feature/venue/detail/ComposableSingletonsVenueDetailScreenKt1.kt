/*
 * Holds one lazy-list item that draws the fixed section title in the design system's ink color and
 * titleMd style.
 */
package com.rensavan.feature.venue.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

/** 可订时段列表的标题 */
internal object ComposableSingletonsVenueDetailScreenKt1 {
    /**
     * Built once when the object initializes and reused on every read.
     */
    val lambda_1682029324: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "可订时段",
            color = SbColors.Neutral.ink,
            style = SbTypeGenerated.titleMd,
        )
    }
}
