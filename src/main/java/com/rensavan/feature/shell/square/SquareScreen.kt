/*
 * Shows a placeholder by passing a fixed title and subtitle to ComingSoonScreen.
 */
package com.rensavan.feature.shell.square

import androidx.compose.runtime.Composable
import com.rensavan.feature.shell.coming.ComingSoonScreen

@Composable
fun SquareScreen() {
    ComingSoonScreen(title = "正在筹备中", subtitle = "她社功能很快上线，先去「找搭子」约一场吧。")
}
