/*
 * Corner radius tokens in dp; the smallest, race, is 2 dp.
 */
package com.rensavan.design.generated

import androidx.compose.ui.unit.dp

/**
 * 生成的圆角 token。
 */
object SbRadiusGenerated {
    val sm = 8.dp
    val md = 14.dp
    val lg = 20.dp
    val pill = 999.dp
    val race = 2.dp
}
