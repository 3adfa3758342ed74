/*
 * Top-level composable lambdas for the route edit screen's back icon, title and cover upload hint;
 * each is built once, so callers can pass the same instance as a slot.
 */
package com.rensavan.feature.route.edit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

/**
 * Tinted with the same neutral ink colour as the title.
 */
internal val backIcon: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "返回",
        tint = SbColors.Neutral.ink,
    )
}

internal val titleText: @Composable () -> Unit = {
    Text(
        "编辑路线",
        style = SbTypeGenerated.titleMd,
        color = SbColors.Neutral.ink,
    )
}

/**
 * The RowScope receiver means it can only be placed in a Row-scoped slot, such as button content.
 */
internal val coverUploadLabel: @Composable RowScope.() -> Unit = {
    Text(
        "上传封面图片（选填）",
        style = SbTypeGenerated.bodyMd,
        color = SbColors.Neutral.ink3,
    )
}
