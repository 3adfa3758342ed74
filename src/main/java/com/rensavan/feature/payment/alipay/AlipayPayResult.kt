/*
 * Outcome of one payment attempt: the mapped status plus optional memo text.
 */
package com.rensavan.feature.payment.alipay

data class AlipayPayResult(val status: AlipayPayStatus, val memo: String? = null)
