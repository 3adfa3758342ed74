/*
 * Builds the workbench state by starting four repository probes concurrently in viewModelScope as
 * soon as the view model is created, then exposing the results as read-only StateFlows. The coach,
 * leader and venue results are turned into RoleState values by the mapping helpers and combined
 * into one ServiceRoles. The coach profile and the operator-mode flag are published separately.
 * loading starts true and becomes false only after all four probes have been awaited.
 */
package com.rensavan.feature.profile.workbench

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.feature.activity.data.ActivityRepository
import com.rensavan.feature.coach.api.dto.CoachDto
import com.rensavan.feature.coach.data.CoachRepository
import com.rensavan.feature.profile.seller.ServiceRoles
import com.rensavan.feature.venue.data.VenueRepository
import com.rensavan.feature.venue.operate.VenueOperateRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 我的工作台 — 并发探测三个服务方角色(教练 / 场地主 / 组局者),汇总为 [ServiceRoles]。
 *
 * 错误码 FEATURE_DISABLED 视为该服务方整体关闭,按 code 判断。
 */
class WorkbenchViewModel(
    private val coachRepo: CoachRepository,
    private val activityRepo: ActivityRepository,
    private val venueRepo: VenueRepository,
    private val venueOperateRepo: VenueOperateRepository,
) : ViewModel() {

    /**
     * Holds a default ServiceRoles() until the first probe finishes, so observers see that value
     * while loading is true.
     */
    private val _roles = MutableStateFlow(ServiceRoles())
    val roles = _roles.asStateFlow()

    /** 教练资料快照,探测失败时为 null。 */
    private val _coachDto = MutableStateFlow<CoachDto?>(null)
    val coachDto = _coachDto.asStateFlow()

    /**
     * [VenueOperateRepository.operateStatus] 成功且结果为 true 时为 true,否则为 false。
     */
    private val _isOperatorMode = MutableStateFlow(false)
    val isOperatorMode = _isOperatorMode.asStateFlow()

    private val _loading = MutableStateFlow(true)
    val loading = _loading.asStateFlow()

    /**
     * Probing starts on construction, which is why loading starts out true.
     */
    init { probe() }

    /**
     * Each call launches a new coroutine that writes every flow again, and it does not set loading
     * back to true.
     */
    fun probe() {
        viewModelScope.launch {
            // 4 个探测并发发起,再按顺序 await 汇总结果
            val coachR = async { coachRepo.me() }
            val leaderR = async { activityRepo.leaderCredential().toLeaderRole() }
            val venueR = async { venueRepo.myVenues().toVenueRole() }
            val operateR = async { venueOperateRepo.operateStatus() }

            val cR = coachR.await()
            // coachDto is written before roles, so a collector can see the profile one emission
            // before the role.
            _coachDto.value = cR.getOrNull()
            val coach = cR.toCoachRole()
            val leader = leaderR.await()
            val venue = venueR.await()

            _roles.value = ServiceRoles(coach = coach, venue = venue, leader = leader)
            // A failed or null result gives null, so the mode is true only for
            // Result.success(true).
            _isOperatorMode.value = operateR.await().getOrNull() == true
            _loading.value = false
        }
    }
}
