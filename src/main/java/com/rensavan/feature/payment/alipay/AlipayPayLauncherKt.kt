/*
 * Maps the result status string to a status: "9000" gives Ok, "6001" gives Cancelled, and anything
 * else, including null, gives Unknown.
 */
@file:JvmName("AlipayPayLauncherKt")

package com.rensavan.feature.payment.alipay

fun mapAlipayResultStatus(resultStatus: String?): AlipayPayStatus = when (resultStatus) {
    "9000" -> AlipayPayStatus.Ok
    "6001" -> AlipayPayStatus.Cancelled
    else -> AlipayPayStatus.Unknown
}
