/*
 * Holds three composable text lambdas for a privacy protection notice dialog: the title and the
 * disagree and agree button labels. Each is an object property, so it is built once and every
 * caller gets the same lambda instance.
 */
package com.rensavan.feature

import androidx.compose.material3.Text
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

// 隐私保护提示弹窗的标题与按钮内容
internal object AppRootSingletons {
    internal val privacyTitleLambda: @androidx.compose.runtime.Composable () -> Unit = {
        Text(
            text = "隐私保护提示",
            style = SbTypeGenerated.headlineMd,
            color = SbColors.Neutral.ink,
        )
    }

    /**
     * The RowScope receiver means the label can only be invoked where a RowScope is in scope, as
     * in Material3 button content slots.
     */
    internal val disagreeButtonLambda: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
        Text(
            text = "不同意",
            style = SbTypeGenerated.titleMd,
            color = SbColors.Neutral.ink3,
        )
    }

    /**
     * The agree label uses the brand primary colour while the disagree label uses ink3, so the two
     * choices are styled apart.
     */
    internal val agreeButtonLambda: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
        Text(
            text = "同意并继续",
            style = SbTypeGenerated.titleMd,
            color = SbColors.Brand.primary,
        )
    }
}
