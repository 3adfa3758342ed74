/*
 * Keeps prepay parameter maps in memory, keyed by payment transaction id; a repeated put replaces
 * the earlier map, and an unknown id returns null.
 */
package com.rensavan.feature.payment.alipay

class PrepayParamsStore {
    private val map: MutableMap<String, Map<String, String>> = mutableMapOf()

    fun put(paymentTxnId: String, params: Map<String, String>) {
        map[paymentTxnId] = params
    }

    fun get(paymentTxnId: String): Map<String, String>? = map[paymentTxnId]
}
