/*
 * Draws a 32 dp brand-colour spinner with a 3 dp stroke. The size is added after the caller's
 * modifier, so a size the caller has already set takes precedence.
 */
package com.rensavan.design.component

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors

/** 加载中：品牌色圆形进度；位置由调用方的 modifier 决定。 */
@Composable
fun SbLoading(modifier: Modifier = Modifier) {
    CircularProgressIndicator(
        modifier = modifier.size(32.dp),
        color = SbColors.Brand.primary,
        strokeWidth = 3.dp,
    )
}
