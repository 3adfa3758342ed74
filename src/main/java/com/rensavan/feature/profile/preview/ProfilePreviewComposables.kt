/*
 * Composable label slots for TextButton content, each drawing one Text in the shared labelMd
 * style. The edit label uses the brand primary color.
 */
package com.rensavan.feature.profile.preview

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

// RowScope 槽位：TextButton 内部的 label。
internal val editButtonLabel: @Composable RowScope.() -> Unit = {
    Text("去编辑", style = SbTypeGenerated.labelMd, color = SbColors.Brand.primary)
}

/**
 * The exit label has the same slot shape, but uses the neutral ink2 color.
 */
internal val exitButtonLabel: @Composable RowScope.() -> Unit = {
    Text("退出预览", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
}
