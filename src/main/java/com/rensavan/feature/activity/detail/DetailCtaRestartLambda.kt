/*
 * Wraps the screen body call as a Function2 of a Composer and an Int, so it can be invoked without
 * knowing its parameters. Every field is passed through unchanged on each invoke.
 */
package com.rensavan.feature.activity.detail

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/**
 * Re-runs the detail CTA content with its captured arguments when its scope recomposes.
 */
class DetailCtaRestartLambda(
    val cta: DetailCta,
    val count: Int,
    val timestamp: Long?,
    val refreshingPayment: Boolean,
    val modifier: Modifier,
    val onCancelSignup: () -> Unit,
    val onOpenOrder: (Any?) -> Unit,
    val onRefreshPayment: () -> Unit,
    val changed: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * p0 and p1 are appended after the captured changed value, following
     * activityDetailScreenBody's parameter order.
     */
    override fun invoke(p0: Composer?, p1: Int) {
        activityDetailScreenBody(
            cta,
            count,
            timestamp,
            refreshingPayment,
            modifier,
            onCancelSignup,
            onOpenOrder,
            onRefreshPayment,
            changed,
            p0,
            p1,
        )
    }
}
