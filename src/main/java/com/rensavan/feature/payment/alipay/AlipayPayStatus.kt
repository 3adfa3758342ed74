/*
 * Payment outcomes; Unknown also covers failures, no foreground page and unmapped codes.
 */
package com.rensavan.feature.payment.alipay

enum class AlipayPayStatus { Ok, Cancelled, Unknown }
