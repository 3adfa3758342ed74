package com.rensavan.feature.route.mine

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Map
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.rensavan.design.component.SbSectionHeader
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.feature.activity.ui.ActivityInlineEmpty

/** My 分区标题与“暂无”行（复用 [SbSectionHeader] 与 ActivityInlineEmpty）。 */
object `ComposableSingletons$MyRoutesScreenKt` {
    /**
     * Header row with sm bottom padding. Like every lambda here, it captures nothing, so one
     * instance is built once and shared by every list that uses it.
     */
    internal val `lambda$1966517934`: @Composable LazyItemScope.() -> Unit = {
        SbSectionHeader(
            text = "\u6211\u6536\u85cf\u7684", modifier = Modifier.padding(bottom = SbSpacingGenerated.sm)
        )
    }

    /**
     * Empty-state row with the Map icon, drawn full width with md vertical padding.
     */
    internal val `lambda$1153934737`: @Composable LazyItemScope.() -> Unit = {
        ActivityInlineEmpty(
            text = "\u8fd8\u6ca1\u6709\u53d1\u5e03\u8fc7\u8def\u7ebf", icon = Icons.Filled.Map,
            modifier = Modifier.fillMaxWidth().padding(vertical = SbSpacingGenerated.md)
        )
    }

    /**
     * Second header with the same sm bottom padding as the first, so both sections line up.
     */
    internal val `lambda$-1462786698`: @Composable LazyItemScope.() -> Unit = {
        SbSectionHeader(
            text = "\u6211\u53d1\u5e03\u7684", modifier = Modifier.padding(bottom = SbSpacingGenerated.sm)
        )
    }

    /**
     * Fixed lg-height gap between sections.
     */
    internal val `lambda$-93404563`: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(SbSpacingGenerated.lg))
    }

    /**
     * Empty-state row with the FavoriteBorder icon, sized and padded like the Map row so both
     * empty states match.
     */
    internal val `lambda$2020026312`: @Composable LazyItemScope.() -> Unit = {
        ActivityInlineEmpty(
            text = "\u8fd8\u6ca1\u6709\u6536\u85cf\u8def\u7ebf", icon = Icons.Filled.FavoriteBorder,
            modifier = Modifier.fillMaxWidth().padding(vertical = SbSpacingGenerated.md)
        )
    }
}
