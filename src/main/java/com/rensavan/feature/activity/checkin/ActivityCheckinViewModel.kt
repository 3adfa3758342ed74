/*
 * Runs a location-based check-in for one activity and exposes its progress as a state flow. Each
 * checkin call starts a coroutine in the view model scope. That coroutine sets loading, clears old
 * messages and asks the location provider for coordinates. Only when location succeeds does it
 * pass them to the repository with the LOCATION method. Any failure ends with loading off and the
 * same text in both toast and errorMsg, while success sets checkinDone and a success toast.
 */
package com.rensavan.feature.activity.checkin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.activity.data.ActivityRepository
import com.rensavan.feature.safety.location.LocationProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ActivityCheckinScreen 的 ViewModel。
 *
 * 逻辑：
 * 1. 签到时通过 LocationProvider 获取当前位置
 * 2. 位置获取成功：调用 repo.checkin(activityId, "LOCATION", lat, lng)
 * 3. 位置获取失败：点亮错误提示（"定位失败：..."）
 * 4. 根据错误码输出对应文案（ACTIVITY_NOT_ONGOING → 活动未进行；ACTIVITY_CHECKIN_TOO_FAR → 距离超限；其他 → 通用错误）
 */
class ActivityCheckinViewModel(
    private val repo: ActivityRepository,
    private val locationProvider: LocationProvider,
    private val activityId: String,
) : ViewModel() {

    /**
     * Only this class writes the state, and the UI reads the read-only view below.
     */
    private val _ui = MutableStateFlow(ActivityCheckinUiState())
    val ui: StateFlow<ActivityCheckinUiState> = _ui.asStateFlow()

    /**
     * Returns the launched Job so callers can wait for or cancel the attempt.
     */
    fun checkin(): Job = viewModelScope.launch {
        _ui.update { it.copy(loading = true, toast = null, errorMsg = null) }

        // 1. 获取当前位置
        val locResult = locationProvider.getCurrentLatLng()
        if (locResult.isFailure) {
            // Falls back to a fixed text when the failure has no exception or a null message, so
            // the prefix is never followed by null.
            val errMsg = "定位失败：${locResult.exceptionOrNull()?.message ?: "定位失败"}"
            _ui.update {
                it.copy(
                    loading = false,
                    toast = errMsg,
                    errorMsg = errMsg,
                )
            }
            return@launch
        }

        // Cannot throw here, because the failure case returned above.
        val latLng = locResult.getOrThrow()

        // 2. 调用签到接口
        val checkinResult = repo.checkin(
            id = activityId,
            method = "LOCATION",
            lat = latLng.lat,
            lng = latLng.lng,
        )

        checkinResult.onSuccess {
            _ui.update {
                it.copy(
                    loading = false,
                    toast = "签到成功",
                    checkinDone = true,
                )
            }
        }.onFailure { t ->
            // 3. 根据错误码输出对应文案
            val code = (t as? SbErrorException)?.error?.code ?: "UNKNOWN"
            // A failure that is not an SbErrorException, or that has no error code, becomes
            // UNKNOWN and gets the generic retry message.
            val errMsg = checkinErrorMessage(code)
            _ui.update {
                it.copy(
                    loading = false,
                    toast = errMsg,
                    errorMsg = errMsg,
                )
            }
        }
    }

    /** 根据错误码返回用户可读的错误文案 */
    private fun checkinErrorMessage(code: String): String =
        when (code) {
            "ACTIVITY_NOT_ONGOING"    -> "活动当前不在进行中，无法签到"
            "ACTIVITY_CHECKIN_TOO_FAR" -> "距集合点超过 500m，请靠近后重试"
            else                        -> "签到失败，请重试"
        }
}
