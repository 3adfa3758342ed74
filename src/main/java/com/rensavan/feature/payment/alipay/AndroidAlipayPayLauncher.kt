/*
 * Runs an Alipay payment through the SDK's PayTask against the activity that ActivityHolder
 * currently returns, and turns the SDK's result map into an AlipayPayResult.
 */
package com.rensavan.feature.payment.alipay

import com.alipay.sdk.app.PayTask
import com.rensavan.feature.auth.operator.ActivityHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AndroidAlipayPayLauncher(
    private val activityHolder: ActivityHolder,
) : AlipayPayLauncher {

    override val supported: Boolean = true

    /**
     * payV2 blocks until the payment flow ends, so the whole call runs on Dispatchers.IO.
     */
    override suspend fun pay(orderStr: String): AlipayPayResult = withContext(Dispatchers.IO) {
        // With no current activity, no payment starts and Unknown is returned with a memo.
        val activity = activityHolder.current()
            ?: return@withContext AlipayPayResult(AlipayPayStatus.Unknown, memo = "无前台页面")
        try {
            val result = PayTask(activity).payV2(orderStr, true)
            AlipayPayResult(
                status = mapAlipayResultStatus(result["resultStatus"]),
                memo = result["memo"],
            )
        } catch (e: Exception) {
            // Exceptions from the SDK become Unknown, with their message as the memo.
            AlipayPayResult(AlipayPayStatus.Unknown, memo = e.message)
        }
    }
}
