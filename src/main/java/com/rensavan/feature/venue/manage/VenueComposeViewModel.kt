/*
 * Drives a venue create-or-edit form. Every setter writes one field into a single immutable UI
 * state held in a MutableStateFlow, and the screen observes it through the read-only ui flow.
 * Editing starts by prefilling that state from a VenueDto, either fetched by id or passed in
 * directly, which also records editingId. submit checks a snapshot of the state, builds a
 * CreateVenueRequest, and sends it to create or update depending on editingId. It then clears
 * submitting and reports either done or an error message.
 */
package com.rensavan.feature.venue.manage

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.venue.api.dto.CreateVenueRequest
import com.rensavan.feature.venue.api.dto.VenueDto
import com.rensavan.feature.venue.data.VenueRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 场馆发布/编辑 ViewModel。
 * 新建 vs 编辑由 [loadForEdit] 注入 VenueDto 区分；编辑时 editingId 非 null，
 * [submit] 走 [VenueRepository.update]，新建走 [VenueRepository.create]。
 * 初始状态为空表单，编辑态由外部注入。
 * priceMinFen / priceMaxFen 为分（元×100）。
 */
class VenueComposeViewModel(private val repo: VenueRepository) : ViewModel() {

    private val _ui = MutableStateFlow(VenueComposeUiState())
    val ui: StateFlow<VenueComposeUiState> = _ui.asStateFlow()

    /** 编辑态：按 id 拉取场馆详情，预填后与 [submit] 配合走更新。 */
    fun loadForEdit(id: String) = viewModelScope.launch {
        // Only a failure writes an error here; on success prefill replaces the form fields and
        // also clears any earlier error.
        repo.detail(id).onSuccess { prefill(it) }
            .onFailure { e ->
                val msg = (e as? SbErrorException)?.error?.message ?: "加载失败，请重试"
                _ui.update { s -> s.copy(error = msg) }
            }
    }

    /** 编辑态（便捷重载）：直接注入已获取的完整 [VenueDto]。 */
    fun loadForEdit(dto: VenueDto) {
        prefill(dto)
    }

    private fun prefill(dto: VenueDto) {
        _ui.update { s ->
            s.copy(
                editingId = dto.id,
                name = dto.name,
                selectedSports = dto.sportTypes.toSet(),
                priceMinFen = dto.priceMinFen,
                priceMaxFen = dto.priceMaxFen,
                businessHours = dto.businessHours,
                facilitiesRaw = dto.facilities.joinToString(","),
                intro = dto.intro,
                coverUrl = dto.coverUrl,
                imageUrls = dto.imageUrls,
                lat = dto.lat,
                lng = dto.lng,
                address = dto.address,
                error = null,
            )
        }
    }

    fun setName(v: String) = _ui.update { it.copy(name = v) }

    /** 切换一项运动的选中状态；全不选时 submit 校验拦截。 */
    fun toggleSport(sport: String) = _ui.update { s ->
        s.copy(
            selectedSports = if (sport in s.selectedSports) {
                // Set semantics mean toggling the same sport twice restores the original
                // selection, and a sport can never appear twice.
                s.selectedSports - sport
            } else {
                s.selectedSports + sport
            },
        )
    }

    fun setPriceMin(v: Int?) = _ui.update { it.copy(priceMinFen = v) }

    fun setPriceMax(v: Int?) = _ui.update { it.copy(priceMaxFen = v) }

    /**
     * Blank input is stored as null, so entering "  " clears business hours instead of keeping
     * whitespace.
     */
    fun setBusinessHours(v: String?) = _ui.update { it.copy(businessHours = v?.takeIf { it.isNotBlank() }) }

    /** 逗号分隔的设施原始输入，submit 时按逗号切分、去空、去首尾空白。 */
    fun setFacilities(v: String) = _ui.update { it.copy(facilitiesRaw = v) }

    fun setIntro(v: String?) = _ui.update { it.copy(intro = v?.takeIf { it.isNotBlank() }) }

    fun setCoverUrl(url: String?) = _ui.update { it.copy(coverUrl = url) }

    /**
     * imageUrls is a list, so adding the same url twice keeps both copies; removal with minus
     * drops only the first matching occurrence.
     */
    fun addImageUrl(url: String) = _ui.update { it.copy(imageUrls = it.imageUrls + url) }

    fun removeImageUrl(url: String) = _ui.update { it.copy(imageUrls = it.imageUrls - url) }

    /** 设置场馆位置：单次调用同时更新经纬度与地址。 */
    fun setLocation(lat: Double?, lng: Double?, address: String?) {
        _ui.update { it.copy(lat = lat, lng = lng, address = address) }
    }

    /**
     * 提交：本地校验（场馆名非空 / ≥1 运动 / 价格双填且 priceMin>0 且 priceMax>=priceMin
     * / lat+lng+address 三者齐全）→ 按 editingId 分流，调 [VenueRepository.update] 或
     * [VenueRepository.create] → 成功置 saved=true → 失败回填错误文案。
     */
    fun submit() = viewModelScope.launch {
        // All checks and the request read this one snapshot, so edits made after this point are
        // not included in what is sent.
        val s = _ui.value
        if (s.name.isBlank()) {
            _ui.update { it.copy(error = "请填写场馆名称") }
            return@launch
        }
        if (s.selectedSports.isEmpty()) {
            _ui.update { it.copy(error = "请至少选择一项运动") }
            return@launch
        }
        if (s.priceMinFen == null || s.priceMaxFen == null) {
            _ui.update { it.copy(error = "请填写价格区间") }
            return@launch
        }
        // Prices are in fen, so min 5000 with max 3000 is rejected, while min 5000 with max 5000
        // passes.
        if (s.priceMinFen <= 0 || s.priceMaxFen < s.priceMinFen) {
            _ui.update { it.copy(error = "价格区间非法（最低价须>0且最高价≥最低价）") }
            return@launch
        }
        if (s.lat == null || s.lng == null || s.address.isNullOrBlank()) {
            _ui.update { it.copy(error = "请选择场馆地址") }
            return@launch
        }
        _ui.update { it.copy(submitting = true, error = null) }
        val req = CreateVenueRequest(
            name = s.name.trim(),
            sportTypes = s.selectedSports.toList(),
            intro = s.intro?.takeIf { it.isNotBlank() },
            coverUrl = s.coverUrl?.takeIf { it.isNotBlank() },
            imageUrls = s.imageUrls,
            priceMinFen = s.priceMinFen,
            priceMaxFen = s.priceMaxFen,
            businessHours = s.businessHours?.takeIf { it.isNotBlank() },
            facilities = s.facilitiesRaw.split(",").map { it.trim() }.filter { it.isNotBlank() },
            lat = s.lat,
            lng = s.lng,
            address = s.address,
        )
        val editingId = s.editingId
        // A null editingId means the form was never prefilled, so a new venue is created.
        val result = if (editingId == null) repo.create(req) else repo.update(editingId, req)
        result
            .onSuccess { _ ->
                _ui.update { it.copy(submitting = false, done = true) }
            }
            .onFailure { e ->
                val msg = (e as? SbErrorException)?.error?.message ?: "提交失败，请重试"
                // submitting is reset on both branches so the form leaves its busy state whatever
                // the outcome.
                _ui.update { it.copy(submitting = false, error = msg) }
            }
    }
}
