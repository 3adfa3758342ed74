/*
 * Loads an activity's detail, retained income and signup list into one ManageUi state flow, and
 * sends approve or reject reviews that reload the lists when they succeed. doLoad fetches detail
 * and income first, then splits the signups into pending and confirmed. review lets only one
 * request run at a time through busyUid.
 */
package com.rensavan.feature.activity.paid.manage

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.activity.data.ActivityPaidRepository
import com.rensavan.feature.activity.data.ActivityRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.comparisons.compareBy
import kotlin.comparisons.naturalOrder
import kotlin.comparisons.nullsLast

class SignupManageViewModel(
    private val repo: ActivityRepository,
    private val paidRepo: ActivityPaidRepository,
    private val activityId: String,
) : ViewModel() {

    private val _ui = MutableStateFlow(ManageUi())
    val ui: StateFlow<ManageUi> = _ui.asStateFlow()

    fun load() = viewModelScope.launch { doLoad() }

    private suspend fun doLoad() {
        // The loading flag is set, and loadFailed reset, only before the first successful load, so
        // later reloads keep the current lists on screen.
        if (!_ui.value.loaded) _ui.update { it.copy(loading = true, loadFailed = false) }

        // A failed detail request gives null here and does not stop the listing. Income is then
        // still requested, because the activity is null.
        val detailRes = repo.detail(activityId).getOrNull()
        val activity = detailRes?.activity
        // 免费局无报名费:固定 0，跳过收益请求。
        val retained = if (activity != null && activity.feeFen == 0) 0
            else paidRepo.income(activityId).getOrNull()?.retainedFen

        repo.listSignups(activityId)
            .onSuccess { all ->
                val pending = all.filter { it.status == "PENDING_REVIEW" }
                // Confirmed entries are sorted by bibNo ascending with null bib numbers last, for
                // example 3, 7, null.
                val confirmed = all.filter { it.status == "CONFIRMED" }
                    .sortedWith(compareBy(nullsLast(naturalOrder()), { it.bibNo }))
                _ui.update {
                    // If the detail fetch failed this time, the activity loaded earlier is kept.
                    it.copy(loading = false, activity = activity ?: it.activity, pending = pending, confirmed = confirmed, collectedFen = retained, error = null, loadFailed = false, loaded = true)
                }
            }
            .onFailure { t ->
                val msg = (t as? SbErrorException)?.error?.message ?: "加载失败"
                // 首次加载失败 → 标记 loadFailed；已加载过则只提示错误。
                _ui.update {
                    if (it.loaded) it.copy(loading = false, error = msg)
                    else it.copy(loading = false, activity = activity, error = null, loadFailed = true)
                }
            }
    }

    fun review(uid: String, approve: Boolean) {
        // Returns early while another review is running, so at most one uid is busy at a time.
        if (_ui.value.busyUid != null) return
        _ui.update { it.copy(busyUid = uid, error = null) }
        viewModelScope.launch {
            try {
                repo.review(activityId, uid, approve)
                    .onSuccess { doLoad() }
                    .onFailure { t -> _ui.update { it.copy(error = (t as? SbErrorException)?.error?.message ?: "操作失败") } }
            } catch (e: CancellationException) {
                // 协程被取消时直接上抛，busyUid 由 finally 清理。
                throw e
            } catch (e: Throwable) {
                _ui.update { it.copy(error = "操作失败") }
            } finally {
                // On success this runs only after doLoad's reload has finished, so the cards stay
                // locked until the fresh lists arrive.
                _ui.update { it.copy(busyUid = null) }
            }
        }
    }
}
