/*
 * Starts an Alipay payment from an order string; supported reports whether payment can be
 * launched.
 */
package com.rensavan.feature.payment.alipay

interface AlipayPayLauncher {
    val supported: Boolean
    suspend fun pay(orderStr: String): AlipayPayResult
}
