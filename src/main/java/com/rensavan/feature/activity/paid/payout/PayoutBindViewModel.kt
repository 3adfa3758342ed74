/*
 * Holds the state of the payout-account binding screen in one StateFlow of PayoutBindUi and
 * changes it only through copy updates. load starts two parallel coroutines: one fills the
 * commission rate and the other fills the current account. The form setters clean input as it is
 * typed. submit checks the form with validatePayoutInput before calling bindPayout, and unbind
 * removes the current account. The submitting and unbinding flags turn away repeat requests while
 * a call is in flight.
 */
package com.rensavan.feature.activity.paid.payout

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.activity.api.dto.BindPayoutAccountRequest
import com.rensavan.feature.activity.data.ActivityPaidRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** 选择绑定收款账户页 VM。 */
class PayoutBindViewModel(private val repo: ActivityPaidRepository) : ViewModel() {
    // 防重：load 只发起一次
    private var loadStarted = false
    private val _ui = MutableStateFlow(PayoutBindUi())
    val ui: StateFlow<PayoutBindUi> = _ui.asStateFlow()

    /** 打开页面：并行取资格(抽佣比例)与收款账户；收款账户加载失败时置 loadFailed 供 retry。 */
    fun load() {
        // A second call returns here, so rotation or re-entry does not refetch; retry clears the
        // flag first.
        if (loadStarted) return
        loadStarted = true
        viewModelScope.launch {
            repo.eligibility()
                .onSuccess { dto -> _ui.update { it.copy(commissionRatePct = dto.commissionRatePct) } }
        }
        // Only this request sets loading and loadFailed, so a failed eligibility call just leaves
        // commissionRatePct null. editing = acc == null opens the form directly when no account is
        // bound.
        viewModelScope.launch {
            repo.payoutAccount()
                .onSuccess { acc -> _ui.update { it.copy(loading = false, current = acc, editing = acc == null, loadFailed = false) } }
                .onFailure { _ui.update { it.copy(loading = false, loadFailed = true) } }
        }
    }

    /** loadFailed 后重试（重置防重标记再拉一次）。 */
    fun retry() {
        // Retry does nothing unless the account load failed. It resets loadStarted, which also
        // refetches eligibility.
        if (!_ui.value.loadFailed) return
        loadStarted = false
        _ui.update { it.copy(loadFailed = false, loading = true) }
        load()
    }

    fun startEditing() = _ui.update { it.copy(editing = true) }
    fun setName(v: String) = _ui.update { it.copy(name = v.take(20), error = null) }
    /**
     * Keeps only digits and x/X, capped at 18, so "11010x-5" becomes "11010x5". Upper-casing is
     * left to validation and submit.
     */
    fun setIdNo(v: String) = _ui.update { it.copy(idNo = v.filter { c -> c.isDigit() || c == 'x' || c == 'X' }.take(18), error = null) }
    fun setAccount(v: String) = _ui.update { it.copy(account = v.take(60), error = null) }
    fun toggleAgree() = _ui.update { it.copy(agreed = !it.agreed) }

    /** 提交绑定（校验见 validatePayoutInput）。成功 → saved=true，并清空姓名与身份证号。 */
    fun submit() {
        // This snapshot is both validated and sent, so edits made while the request runs are not
        // included.
        val s = _ui.value
        if (s.submitting) return
        val err = validatePayoutInput(s.name, s.idNo, s.account, s.agreed)
        if (err != null) { _ui.update { it.copy(error = err) }; return }
        _ui.update { it.copy(submitting = true, error = null) }
        viewModelScope.launch {
            repo.bindPayout(
                BindPayoutAccountRequest(
                    s.name.trim(),
                    s.idNo.trim().uppercase(),
                    s.account.trim(),
                ),
            ).onSuccess { acc -> _ui.update { it.copy(submitting = false, current = acc, name = "", idNo = "", saved = true) } }
                .onFailure { e -> _ui.update { it.copy(submitting = false, error = (e as? SbErrorException)?.error?.message ?: "绑定失败，请稍后重试") } }
        }
    }

    fun unbind() {
        val cur = _ui.value.current
        // Refuses while a previous unbind is running, when nothing is bound, or when the account
        // is inUse.
        if (_ui.value.unbinding || cur == null || cur.inUse) return
        _ui.update { it.copy(unbinding = true, error = null) }
        viewModelScope.launch {
            repo.unbindPayout()
                .onSuccess { _ui.update { it.copy(unbinding = false, current = null, editing = true) } }
                .onFailure { e -> _ui.update { it.copy(unbinding = false, error = (e as? SbErrorException)?.error?.message ?: "解绑失败，请稍后重试") } }
        }
    }

    /** 销毁时清掉表单里的姓名与身份证号。 */
    override fun onCleared() {
        _ui.update { it.copy(name = "", idNo = "") }
        super.onCleared()
    }
}
