/*
 * Holds the price-rule editing screen's state in one StateFlow. load fetches rules and courts in
 * parallel, and the edit methods apply the pure RuleEditor functions inside update and clear
 * validation errors. save checks the snapshot in order: band validation, then whether courts
 * loaded, then coverage gaps, and only a clean pass reaches submitRules. When gaps exist, the user
 * can go on through confirmEmptyCoverageSave or cancel with dismissEmptyCoverageConfirm.
 */
package com.rensavan.feature.venue.operate.pricing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.venue.booking.api.dto.PriceRuleDto
import com.rensavan.feature.venue.booking.api.dto.ReplaceRulesRequest
import com.rensavan.feature.venue.booking.data.VenueBookingRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/** 场地列表加载失败、无法校验场次覆盖时的提示。 */
const val COURTS_LOAD_FAILED_HINT = "场地列表加载失败，无法校验场次覆盖，请重试"

/**
 * 场馆定价规则 ViewModel
 *
 * 使用 StateFlow + update 保证 bands 修改的原子性。
 */
class VenuePriceRuleViewModel(
    private val repo: VenueBookingRepository,
) : ViewModel() {

    /**
     * Every change goes through update on this flow, so each edit is applied to the latest state.
     */
    private val _state = MutableStateFlow(PriceRuleState())
    val state: StateFlow<PriceRuleState> = _state.asStateFlow()

    /**
     * load sets this value; fetchCourts and submitRules read it, so load must run before saving or
     * refetching.
     */
    private var venueId: String = ""

    @OptIn(ExperimentalUuidApi::class)
    fun load(venueId: String) = viewModelScope.launch {
        this@VenuePriceRuleViewModel.venueId = venueId
        // Earlier validation errors are cleared, and featureOff is reset so a retry can clear the
        // disabled screen.
        _state.update { it.copy(loading = true, featureOff = false, validationErrors = emptyList()) }

        // 并行加载规则和场地列表
        val rulesJob = launch {
            // Each load gives every band a fresh random local id; edit and remove calls use these
            // ids, not anything from the server.
            repo.getRules(venueId)
                .onSuccess { dtos ->
                    val bands = dtos.map { dto ->
                        RuleBand(
                            id = Uuid.random().toString(),
                            dayKind = dto.dayKind,
                            startHour = dto.startHour,
                            endHour = dto.endHour,
                            priceFen = dto.priceFen,
                            courtId = dto.courtId,
                        )
                    }
                    // On success the band list is replaced wholesale with the loaded rules.
                    _state.update { it.copy(featureOff = false, bands = bands) }
                }
                .onFailure { e ->
                    val isFeatureDisabled = (e as? SbErrorException)?.error?.code == "FEATURE_DISABLED"
                    _state.update { it.copy(featureOff = isFeatureDisabled) }
                }
        }
        // Both jobs are children of this coroutine and run at the same time.
        val courtsJob = launch { fetchCourts() }

        // 等待两个并行任务都完成后再结束 isLoading
        rulesJob.join()
        // Both joins must finish before loading is cleared, so the spinner covers both requests.
        courtsJob.join()
        _state.update { it.copy(loading = false) }
    }

    /**
     * 拉取场馆场地全集；失败保留 [PriceRuleState.courtsLoaded] 原值。
     */
    private suspend fun fetchCourts() {
        // On failure courtsLoaded is left as it was. After a failed first load it stays false, and
        // save keeps blocking until a fetch succeeds.
        repo.listCourts(venueId)
            .onSuccess { courts ->
                _state.update { it.copy(courts = courts, courtsLoaded = true) }
            }
            .onFailure {
                // 失败不更新状态；courtsLoaded 保持原值
            }
    }

    /**
     * 新增一个 band。
     *
     * @param dayKind 日类型
     * @param courtId 绑定的场地 id，可为 null
     */
    fun addBand(dayKind: String, courtId: String? = null) {
        // This and the other edit methods clear validationErrors so errors from an older band list
        // are not shown.
        _state.update { s ->
            s.copy(bands = addBand(s.bands, dayKind, courtId), validationErrors = emptyList())
        }
    }

    /**
     * 删除指定 id 的 band。
     */
    fun removeBand(id: String) {
        _state.update { s -> s.copy(bands = removeBand(s.bands, id), validationErrors = emptyList()) }
    }

    /**
     * 更新指定 id 的 band 字段。
     */
    fun updateBand(id: String, startHour: Int?, endHour: Int?, priceFen: Int?) {
        _state.update { s ->
            s.copy(bands = updateBand(s.bands, id, startHour, endHour, priceFen), validationErrors = emptyList())
        }
    }

    /**
     * 一次性更新 [id] band 的全部字段，含适用场地。
     */
    fun applyBandEdit(
        id: String,
        startHour: Int?,
        endHour: Int?,
        priceFen: Int?,
        courtIds: List<String>,
    ) {
        _state.update { s ->
            s.copy(
                bands = applyBandEdit(s.bands, id, startHour, endHour, priceFen, courtIds),
                validationErrors = emptyList(),
            )
        }
    }

    /**
     * 清除一次性 toast 文案。
     */
    fun clearToast() {
        _state.update { it.copy(savedToast = null) }
    }

    /**
     * 提交 bands 到后端。
     * 先校验 bands，失败则把错误文案写入 [PriceRuleState.validationErrors] 不发请求；
     * 场地未加载时报错并重新拉取场地；
     * 存在场次覆盖缺口时写入 [PriceRuleState.coverageWarnings] 等待用户确认；
     * 全部通过才调 [submitRules]。
     */
    fun save() = viewModelScope.launch {
        // All checks below run against this snapshot. Edits made while save runs are not checked,
        // although submitRules reads the latest bands.
        val snapshotState = _state.value

        // 1. 校验失败：写 validationErrors，不发请求
        val errors = validateRules(snapshotState.bands)
        if (errors.isNotEmpty()) {
            // A band error stops save before the court and coverage checks.
            _state.update { it.copy(validationErrors = errors) }
            return@launch
        }

        // 2. 场地未加载（courtsLoaded=false）：阻塞保存并重新拉取
        if (!snapshotState.courtsLoaded) {
            // Coverage warnings are cleared so the dialog does not show next to the error.
            _state.update {
                it.copy(
                    validationErrors = listOf("场地列表加载失败，无法校验场次覆盖，请重试"),
                    emptyCoverageWarnings = emptyList(),
                )
            }
            // The refetch only updates courts. This save still ends here, and the user must save
            // again.
            fetchCourts()
            return@launch
        }

        // 3. 存在覆盖缺口：写入 coverageWarnings，等待用户确认
        val gaps = courtsWithoutCoverage(snapshotState.bands, snapshotState.courtIds)
        if (gaps.isNotEmpty()) {
            // A gap's court id is shown when no loaded court has that id.
            val warnings = gaps.map { gap ->
                CourtCoverageWarning(
                    courtName = snapshotState.courts.firstOrNull { it.id == gap.courtId }?.name ?: gap.courtId,
                    dayKinds = gap.dayKinds,
                )
            }
            // A non-empty emptyCoverageWarnings list waits for confirmEmptyCoverageSave or
            // dismissEmptyCoverageConfirm.
            _state.update { it.copy(validationErrors = emptyList(), emptyCoverageWarnings = warnings) }
            return@launch
        }

        submitRules()
    }

    /**
     * 确认继续保存：清除覆盖警告后调用 [submitRules]。
     */
    fun confirmEmptyCoverageSave() = viewModelScope.launch {
        // Confirming skips every check in save and submits the current bands.
        _state.update { it.copy(emptyCoverageWarnings = emptyList()) }
        submitRules()
    }

    /**
     * 取消保存：仅清除覆盖警告。
     */
    fun dismissEmptyCoverageConfirm() {
        _state.update { it.copy(emptyCoverageWarnings = emptyList()) }
    }

    /**
     * 实际发请求，供 [save] / [confirmEmptyCoverageSave] 调用。
     */
    private suspend fun submitRules() {
        // saving goes true before the request and is reset on both success and failure.
        _state.update { it.copy(saving = true, validationErrors = emptyList()) }
        // Bands are read from the current state. The local id is not sent, only the rule fields.
        val dtos = _state.value.bands.map { band ->
            PriceRuleDto(
                dayKind = band.dayKind,
                startHour = band.startHour,
                endHour = band.endHour,
                priceFen = band.priceFen,
                courtId = band.courtId,
            )
        }
        repo.replaceRules(venueId, ReplaceRulesRequest(dtos))
            .onSuccess { resp ->
                _state.update {
                    it.copy(
                        saving = false,
                        savedToast = if (resp.generated > 0) "已新增 ${resp.generated} 个场次" else "场次已是最新",
                    )
                }
            }
            .onFailure {
                // A failed request only clears saving; no toast or error is set.
                _state.update { it.copy(saving = false) }
            }
    }
}
