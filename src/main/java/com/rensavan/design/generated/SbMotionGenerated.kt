/*
 * Defines shared animation specs: three Float tweens of rising duration and one spring.
 */
package com.rensavan.design.generated

import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween

/**
 * 生成的动效 token。
 */
object SbMotionGenerated {
    /**
     * Typed TweenSpec<Float>, so these fit only Float-valued animations.
     */
    val fast: TweenSpec<Float> = tween(durationMillis = 150, easing = FastOutSlowInEasing)
    val medium: TweenSpec<Float> = tween(durationMillis = 240, easing = FastOutSlowInEasing)
    /**
     * Unlike fast and medium, this one eases with FastOutLinearIn and speeds up toward the end.
     */
    val slow: TweenSpec<Float> = tween(durationMillis = 360, easing = FastOutLinearInEasing)
    /**
     * A damping ratio below 1 lets the value overshoot a little before it settles.
     */
    val spring: SpringSpec<Float> = spring(dampingRatio = 0.7f, stiffness = 400f)
}
