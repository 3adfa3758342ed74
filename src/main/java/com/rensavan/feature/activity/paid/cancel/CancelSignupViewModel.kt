/*
 * A cancel-signup screen is driven through one StateFlow of CancelSignupUi. load fetches the
 * refund quote, and confirm sends that quote's amountFen back as the expected refund. A successful
 * cancel sets doneRefundFen. A failed cancel maps the error to a code and message, may patch the
 * quote's amount from the error extra, and then refetches the quote. Both callbacks compare the
 * session they captured before writing, so results from before a reset are dropped.
 */
package com.rensavan.feature.activity.paid.cancel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.platform.epochMillis
import com.rensavan.feature.activity.data.ActivityPaidRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 报名/退款页 ViewModel。
 *
 *  - [load] 调只读退款报价。
 *  - [confirm] 取消报名，把客户端报价 amountFen 作期望退款金额回传；展示 refundFen；
 *    报价变更/需报价类错误时用 extra.refundFen 更新本地报价。
 *
 * **竞态防护**：[reset] 递增 session 并重置状态；[load] / [confirm] 启动的 coroutine
 * 捕获 session，回写前比对——reset 后迟到的响应不会污染新流程。
 * [clock] 默认 [epochMillis]，测试可注入固定值。
 * 取消失败后重取报价以刷新展示。
 */
class CancelSignupViewModel(
    private val repo: ActivityPaidRepository,
    private val activityId: String,
    private val clock: () -> Long = ::epochMillis,
) : ViewModel() {

    /** 单调递增作用域戳：仅 [reset] 递增，自启 coroutine 须在回写前比对。 */
    private var session: Int = 0

    private val _ui = MutableStateFlow(CancelSignupUi())
    val ui: StateFlow<CancelSignupUi> = _ui.asStateFlow()

    /** 重置业务字段 + bump [session]。 */
    fun reset() {
        session++
        _ui.value = CancelSignupUi()
    }

    /** 加载退款只读报价。 */
    fun load(): Job = viewModelScope.launch {
        // The session is read before the request, so a reset during the call makes both branches
        // below skip their writes.
        val my = session
        // This clears any earlier error, so a retry after a failed load shows only the loading
        // state.
        _ui.update { it.copy(loading = true, error = null, errorCode = null) }
        repo.refundQuote(activityId)
            .onSuccess { quote ->
                if (my == session) _ui.update { it.copy(loading = false, quote = quote, nowMs = clock()) }
            }
            .onFailure { e ->
                if (my == session) {
                    // The fallback ignores the code, so "加载失败" appears whenever the exception is
                    // not an SbErrorException or its message is blank.
                    val (code, message) = errorOf(e) { _ -> "加载失败" }
                    _ui.update { it.copy(loading = false, error = message, errorCode = code) }
                }
            }
    }

    /**
     * 确认取消。把客户端报价的退款金额作期望退款金额回传；报价变更/需报价类错误
     * 时用 extra.refundFen 更新本地报价，随后重取报价。
     */
    fun confirm() {
        val snap = _ui.value
        // Repeated taps while a request is in flight are ignored, and once a refund is done no
        // second cancel is sent.
        if (snap.submitting || snap.doneRefundFen != null) return
        val quote = snap.quote ?: return
        if (!quote.cancellable) return
        // submitting is set synchronously before the launch, so a second confirm on the same
        // thread already returns at the guard above.
        _ui.update { it.copy(submitting = true, error = null, errorCode = null) }
        val my = session
        viewModelScope.launch {
            repo.cancelSignup(activityId, quote.amountFen)
                .onSuccess { res ->
                    if (my == session) {
                        _ui.update { it.copy(submitting = false, doneRefundFen = res.refundFen) }
                    }
                }
                .onFailure { e ->
                    if (my == session) {
                        // For example, code ACTIVITY_STATUS_CONFLICT with a blank message gives
                        // "操作冲突，请刷新后重试".
                        val (code, message) = errorOf(e) { c -> cancelFallbackMessage(c) }
                        // 仅报价变更/需报价类错误时，用错误 extra 里的 refundFen 更新本地报价。
                        val refundFen = when (code) {
                            "ACTIVITY_REFUND_QUOTE_CHANGED", "ACTIVITY_REFUND_QUOTE_REQUIRED" ->
                                (e as? SbErrorException)?.error?.extra?.get("refundFen")?.toIntOrNull()
                            else -> null
                        }
                        // The quote changes only when refundFen parses as an Int and a quote is
                        // loaded. Only its refund amount (amountFen) is replaced with the new one.
                        _ui.update {
                            // For example, extra refundFen "1500" on a quote with amountFen 2000
                            // yields 1500, while "abc" parses to null and keeps 2000.
                            it.copy(
                                quote = refundFen?.let { f -> it.quote?.copy(amountFen = f) } ?: it.quote,
                                submitting = false,
                                error = message,
                                errorCode = code,
                            )
                        }
                        // 重取报价刷新展示。
                        refreshQuote()
                    }
                }
        }
    }

    /**
     * This replaces only quote and nowMs, so the error set just before stays visible beside the
     * fresh quote. A failed refetch changes nothing.
     */
    private suspend fun refreshQuote() {
        repo.refundQuote(activityId).onSuccess { quote ->
            _ui.update { it.copy(quote = quote, nowMs = clock()) }
        }
    }
}

/** 拆出后端业务码与用户可读文案（优先后端 message，空则退到 [fallback]）。 */
private inline fun errorOf(
    e: Throwable,
    fallback: (String?) -> String,
): Pair<String?, String> {
    // Any other exception gives a null code, and the fallback is called with null.
    val error = (e as? SbErrorException)?.error
    val code = error?.code
    val msg = error?.message?.takeIf { it.isNotBlank() } ?: fallback(code)
    return code to msg
}

/** 按后端业务码给兜底文案，不识别时给通用提示。 */
internal fun cancelFallbackMessage(
    code: String?,
): String = when (code) {
    "ACTIVITY_ORDER_NOT_FOUND" -> "订单不存在"
    "ACTIVITY_REFUND_NOT_ALLOWED" -> "当前不能退款，活动可能已开始或已结算"
    "ACTIVITY_REFUND_QUOTE_REQUIRED", "ACTIVITY_REFUND_QUOTE_CHANGED" -> "退款金额已变化，请确认新的金额"
    "ACTIVITY_PAYMENT_JUST_ARRIVED" -> "付款刚刚到账，请确认退款金额"
    "ACTIVITY_STATUS_CONFLICT" -> "操作冲突，请刷新后重试"
    else -> "取消失败，请重试"
}

/**
 * 把小时数换成「x 天 y 小时」或「x 小时 y 分」。
 * 不足一分钟的部分舍去，负数按 0 算。
 */
internal fun durationLabel(
    hours: Double,
): String {
    // The conversion truncates. 25.5 hours is 1530 minutes, giving "1 天 1 小时". 0.99 hours is 59
    // minutes, giving "0 小时 59 分". A negative input becomes 0 and gives "0 小时 0 分".
    val totalMin = (hours * 60).toLong().coerceAtLeast(0)
    val days = totalMin / (24 * 60)
    val remHours = (totalMin % (24 * 60)) / 60
    val mins = totalMin % 60
    return when {
        days > 0 -> "$days 天 $remHours 小时"
        else -> "$remHours 小时 $mins 分"
    }
}
