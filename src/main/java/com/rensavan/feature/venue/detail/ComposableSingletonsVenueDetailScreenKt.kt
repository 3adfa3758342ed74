/*
 * Exposes four venue detail screen fragments from one object; each getter reads a val on a
 * separate internal holder, so every read yields that one stored lambda.
 */
package com.rensavan.feature.venue.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** 场馆详情页复用的静态 Composable 片段 */
object ComposableSingletonsVenueDetailScreenKt {
  internal val lambda_445082814: @Composable LazyItemScope.() -> Unit
    get() = ComposableSingletonsVenueDetailScreenKtLambda445082814.lambda_445082814
  internal val lambda_1682029324: @Composable LazyItemScope.() -> Unit
    get() = ComposableSingletonsVenueDetailScreenKt1.lambda_1682029324
  internal val lambda_83157635: @Composable LazyItemScope.() -> Unit
    get() = ComposableSingletonsVenueDetailScreenKt2.lambda_83157635
  /**
   * Unlike the other three, it takes no LazyItemScope receiver, so it fits plain composable slots.
   */
  internal val lambda_1193462196: @Composable () -> Unit
    get() = ComposableSingletonsVenueDetailScreenKtLambda1193462196.lambda_1193462196
}
