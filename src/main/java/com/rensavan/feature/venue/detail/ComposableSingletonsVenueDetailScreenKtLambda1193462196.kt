/*
 * Holds one composable that draws the filled close icon tinted white, with a content description
 * that accessibility services can read aloud.
 */
package com.rensavan.feature.venue.detail

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsVenueDetailScreenKtLambda1193462196 {
  val lambda_1193462196: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Close, contentDescription = "关闭", tint = Color.White)
  }
}
