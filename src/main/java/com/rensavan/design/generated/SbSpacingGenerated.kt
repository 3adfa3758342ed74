/*
 * Spacing scale in dp from 4 to 48; steps are 4 dp up to xxl, then wider.
 */
package com.rensavan.design.generated

import androidx.compose.ui.unit.dp

/**
 * 生成的间距 token。
 */
object SbSpacingGenerated {
    val xs = 4.dp
    val sm = 8.dp
    val md = 12.dp
    val lg = 16.dp
    val xl = 20.dp
    val xxl = 24.dp
    val xxxl = 32.dp
    val huge = 48.dp
}
