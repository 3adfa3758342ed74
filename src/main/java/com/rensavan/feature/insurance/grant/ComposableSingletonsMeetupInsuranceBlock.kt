/*
 * Holds the label lambdas for the meetup insurance block's buttons, each drawing fixed text in
 * brand primary colour and bodyMd style.
 */
package com.rensavan.feature.insurance.grant

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

/**
 * 约球保险 Block 中 TextButton 的按钮文案内容。
 */
internal val realNameButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        "去实名",
        color = SbColors.Brand.primary,
        style = SbTypeGenerated.bodyMd,
    )
}

/**
 * Same colour and style as realNameButtonLabel, so a restyle must edit both.
 */
internal val faceVerificationButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        "去完成人脸核验",
        color = SbColors.Brand.primary,
        style = SbTypeGenerated.bodyMd,
    )
}
