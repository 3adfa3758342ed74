/*
 * Loads one activity's income summary and, when an ActivityRepository is given, its status,
 * publishing both through one UI state flow. Each load call fetches income and detail
 * concurrently, then merges the results into the state.
 */
package com.rensavan.feature.activity.paid.income

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.activity.data.ActivityPaidRepository
import com.rensavan.feature.activity.data.ActivityRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** 本场活动收入汇总，并附带活动状态。 */
class ActivityIncomeViewModel(
    private val repo: ActivityPaidRepository,
    private val activityId: String,
    private val activities: ActivityRepository? = null,
) : ViewModel() {
    private val _ui = MutableStateFlow(IncomeUi())
    val ui: StateFlow<IncomeUi> = _ui.asStateFlow()

    fun load(): Job = viewModelScope.launch {
        // The loading flag is set and the error cleared only while no income is held, so a reload
        // keeps the shown income without a spinner.
        if (_ui.value.income == null) _ui.update { it.copy(loading = true, error = null) }
        // 收入与活动详情并行加载
        val (incomeR, detail) = coroutineScope {
            val i = async { repo.income(activityId) }
            // Without an ActivityRepository this yields null, and the status stays unchanged.
            val d = async { activities?.detail(activityId) }
            i.await() to d.await()
        }
        // Only the income result decides success or failure. On failure, the message comes from an
        // SbErrorException, or else a fixed fallback text.
        incomeR.onSuccess { dto ->
            _ui.update {
                // The activity status falls back to the previous value when detail is null or
                // failed.
                it.copy(
                    loading = false,
                    income = dto,
                    error = null,
                    activityStatus = detail?.getOrNull()?.activity?.status ?: it.activityStatus,
                )
            }
        }.onFailure { e ->
            _ui.update { it.copy(loading = false, error = (e as? SbErrorException)?.error?.message ?: "加载失败") }
        }
    }
}
