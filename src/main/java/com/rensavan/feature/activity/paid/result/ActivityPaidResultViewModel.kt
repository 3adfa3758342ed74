/*
 * Loads the activity detail and turns it into a single PaidResultUi snapshot for the paid-signup
 * result page. _ui is private and mutable, and ui is its read-only view for the screen. A
 * successful load replaces the whole state. Starting a load or failing only changes the loading
 * flags and keeps every other field.
 */
package com.rensavan.feature.activity.paid.result

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.platform.epochMillis
import com.rensavan.feature.activity.data.ActivityRepository
import com.rensavan.feature.activity.detail.bibLabel
import com.rensavan.feature.activity.detail.refundNowText
import com.rensavan.feature.activity.paid.RaceDates
import com.rensavan.feature.activity.paid.RaceMoney
import com.rensavan.feature.activity.ui.sportCategoryLabel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 付费报名结果页 VM：拉活动详情（我的报名状态 / 订单 / 号码），拼成号码布与结果文案。
 * 报名已确认 → confirmed；否则为待审核（号码布灰显）。[myNickname] 取当前用户昵称，失败为 null。
 */
class ActivityPaidResultViewModel(
    private val repo: ActivityRepository,
    private val activityId: String,
    private val myNickname: suspend () -> String?,
) : ViewModel() {
    private val _ui = MutableStateFlow(PaidResultUi(activityId = activityId))
    val ui: StateFlow<PaidResultUi> = _ui.asStateFlow()

    /**
     * Returns the launched Job. The coroutine runs in viewModelScope and is cancelled with the
     * ViewModel.
     */
    fun load() = viewModelScope.launch {
        _ui.update { it.copy(loading = true, loadFailed = false) }
        repo.detail(activityId).onSuccess { d ->
            val a = d.activity
            // Only the exact string CONFIRMED counts as confirmed. Any other value, including
            // null, is treated as pending and grays the bib.
            val confirmed = d.mySignupStatus == "CONFIRMED"
            val order = d.myOrder
            // The order's amount is preferred, and without an order the activity fee is used. The
            // kicker, the refund line and paidFen then all use the same figure.
            val paidFen = order?.amountFen ?: a.feeFen
            // The nickname lookup runs only after the detail has succeeded. A null result puts 我
            // on the bib.
            val name = myNickname() ?: "我"
            // Built fresh rather than copied from the previous state, so no field from an earlier
            // load carries over.
            _ui.value = PaidResultUi(
                loading = false,
                activityId = activityId,
                confirmed = confirmed,
                gray = !confirmed,
                kicker = if (confirmed) "报名成功 · 已付 ${RaceMoney.yuan(paidFen)}" else "已付款 · 等待审核",
                headline = if (confirmed) "你已报名，到时见！" else "报名已提交，等发起人审核",
                bandTitle = a.title,
                bandDate = RaceDates.dateTimeCn(a.startAt),
                no = bibLabel(d.myBibNo),
                myName = name,
                startLine = "${sportCategoryLabel(a.sportCategory)} · ${RaceDates.raceNo(a.startAt)}",
                footLeft = a.meetLocation ?: "集合地点待定",
                footRight = RaceDates.untilStart(a.startAt, epochMillis()),
                refundLine = d.refundPolicy?.let {
                    // Without a refund policy the line falls back to saying that cancelling now
                    // gives no refund.
                    refundNowText(it, paidFen, a.startAt, d.majorChangeUntil, epochMillis())
                } ?: "现在取消不退款",
                paidFen = paidFen,
                orderId = order?.orderId,
                sport = a.sportCategory,
            )
        }.onFailure {
            // On failure, any content shown from an earlier load stays, and only the flags change.
            _ui.update { it.copy(loading = false, loadFailed = true) }
        }
    }
}
