/*
 * Label content for the upgrade dialog's later and upgrade-now buttons, each a RowScope composable
 * lambda for a row-scoped content slot.
 */
package com.rensavan.feature.upgrade.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.rensavan.design.SbColors

internal val laterButtonText: @Composable RowScope.() -> Unit = {
    Text(text = "稍后", color = SbColors.Neutral.ink2)
}

internal val upgradeNowButtonText: @Composable RowScope.() -> Unit = {
    Text(text = "立即升级", color = SbColors.Brand.primary)
}
