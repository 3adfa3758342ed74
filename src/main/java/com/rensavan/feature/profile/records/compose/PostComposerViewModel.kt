/*
 * Holds the draft state of a sports-record post composer and sends it to
 * SportRecordRepository.createPost when the user submits. Each field sits in a private
 * MutableStateFlow and is exposed read-only, and UI callbacks write to it. Changing visibility or
 * removing images re-checks whether the square flag may stay on, and submit checks it again before
 * sending. The result goes back to the UI as one-shot PostComposerEvent values on a SharedFlow,
 * and the submitting flag brackets the request. At start-up, an approved coach profile from
 * CoachRepository marks the user as a coach.
 */
package com.rensavan.feature.profile.records.compose

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.coach.data.CoachRepository
import com.rensavan.feature.profile.records.data.SportRecordRepository
import com.rensavan.feature.profile.records.data.model.RecordCategory
import com.rensavan.feature.profile.records.data.model.RecordVisibility
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class PostComposerViewModel(
    private val repo: SportRecordRepository,
    private val coachRepo: CoachRepository,
) : ViewModel() {

    private val _text = MutableStateFlow("")
    val text: StateFlow<String> = _text.asStateFlow()

    private val _images = MutableStateFlow<List<String>>(emptyList())
    val images: StateFlow<List<String>> = _images.asStateFlow()

    private val _sportType = MutableStateFlow<String?>(null)
    val sportType: StateFlow<String?> = _sportType.asStateFlow()

    private val _location = MutableStateFlow<String?>(null)
    val location: StateFlow<String?> = _location.asStateFlow()
    private val _locationLat = MutableStateFlow<Double?>(null)
    val locationLat: StateFlow<Double?> = _locationLat.asStateFlow()
    private val _locationLng = MutableStateFlow<Double?>(null)
    val locationLng: StateFlow<Double?> = _locationLng.asStateFlow()

    private val _durationMinutes = MutableStateFlow<Int?>(null)
    val durationMinutes: StateFlow<Int?> = _durationMinutes.asStateFlow()

    private val _visibility = MutableStateFlow(RecordVisibility.PUBLIC)
    val visibility: StateFlow<RecordVisibility> = _visibility.asStateFlow()

    private val _category = MutableStateFlow(RecordCategory.NONE)
    val category: StateFlow<RecordCategory> = _category.asStateFlow()

    private val _inSquare = MutableStateFlow(false)
    val inSquare: StateFlow<Boolean> = _inSquare.asStateFlow() // 是否同时发到广场动态

    private val _isCoach = MutableStateFlow(false)
    val isCoach: StateFlow<Boolean> = _isCoach.asStateFlow()

    private val _submitting = MutableStateFlow(false)
    val submitting: StateFlow<Boolean> = _submitting.asStateFlow()

    /**
     * With no replay, an event emitted while nothing collects is dropped; the extra buffer of 4
     * lets the non-suspending tryEmit calls in submit succeed while a collector is briefly busy.
     */
    private val _events = MutableSharedFlow<PostComposerEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<PostComposerEvent> = _events.asSharedFlow()

    /** 有字或有图才能发布。 */
    val canSubmit: StateFlow<Boolean> =
        combine(_text, _images) { t, imgs -> t.isNotBlank() || imgs.isNotEmpty() }
            .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    init {
        // 判定身份：审核通过的陪练，未选分区时默认归到 DAILY 分区。
        viewModelScope.launch {
            // A failed lookup is ignored, so isCoach stays false and the category is left as it
            // is. The DAILY default only replaces NONE, so a category the user picks before the
            // lookup returns is kept.
            coachRepo.me().onSuccess { coach ->
                if (coach?.status == "APPROVED") {
                    _isCoach.value = true
                    if (_category.value == RecordCategory.NONE) _category.value = RecordCategory.DAILY
                }
            }
        }
    }

    fun onText(v: String) { _text.value = v }

    fun onAddImageUrl(url: String) {
        // A new list is assigned so the StateFlow sees a changed value; the same URL can be added
        // twice. Adding an image cannot break the square rule, so no eligibility check is needed
        // here.
        _images.value = _images.value + url
    }

    fun removeImage(index: Int) {
        val cur = _images.value
        // An index out of range is ignored and leaves the list and the square flag unchanged.
        if (index in cur.indices) {
            _images.value = cur.toMutableList().apply { removeAt(index) }
            // 图片全删后不能再进广场，取消广场意愿。
            syncInSquareEligibility()
        }
    }

    fun selectSport(name: String?) {
        // Works as a toggle: picking the selected sport again clears it, e.g. selecting "run"
        // twice leaves null.
        _sportType.value = if (name == _sportType.value) null else name
    }

    fun onLocation(v: String?) { _location.value = v }
    /** 地图选点：名称 + 经纬度；名称为空白时置空。 */
    fun onLocationPicked(name: String, lat: Double?, lng: Double?) {
        // The coordinates are stored even when a blank name clears the location text.
        _location.value = name.ifBlank { null }
        _locationLat.value = lat
        _locationLng.value = lng
    }
    fun onDuration(v: Int?) { _durationMinutes.value = v }
    fun onVisibility(v: RecordVisibility) {
        _visibility.value = v
        syncInSquareEligibility()
    }

    /**
     * 进广场门槛：必须公开 + 至少有图。
     * 不满足就自动取消广场意愿。
     */
    private fun syncInSquareEligibility() {
        // This only ever switches the flag off. For example, changing to a non-public visibility
        // turns it off, and switching back to PUBLIC does not turn it on again.
        if (_inSquare.value &&
            (_visibility.value != RecordVisibility.PUBLIC || _images.value.isEmpty())
        ) {
            _inSquare.value = false
        }
    }

    fun setCategory(c: RecordCategory) { _category.value = c }
    /**
     * The value is stored without an eligibility check, which is why submit re-evaluates the rule
     * before sending.
     */
    fun onInSquare(v: Boolean) { _inSquare.value = v }

    fun submit() {
        // Returns at once if the draft is empty or a request is already running.
        if (!canSubmit.value || _submitting.value) return
        viewModelScope.launch {
            _submitting.value = true
            // Blank text is sent as null, e.g. "   " becomes null, which is accepted when there
            // are images.
            val t = _text.value.trim().ifEmpty { null }
            val imgs = _images.value
            val sport = _sportType.value
            val loc = _location.value?.trim()?.takeIf { it.isNotEmpty() }
            // inSquare is recomputed from visibility and images, so a flag set through onInSquare
            // without meeting the rule is sent as false.
            repo.createPost(
                sportType = sport,
                text = t,
                imageUrls = imgs,
                locationText = loc,
                locationLat = _locationLat.value,
                locationLng = _locationLng.value,
                durationMinutes = _durationMinutes.value,
                visibility = _visibility.value,
                category = _category.value,
                inSquare = _inSquare.value && _visibility.value == RecordVisibility.PUBLIC && _images.value.isNotEmpty(),
            ).onSuccess {
                _events.tryEmit(PostComposerEvent.Done)
            }.onFailure { e ->
                val msg = (e as? SbErrorException)?.error?.message ?: "发布失败，请重试"
                // Uses the server message from SbErrorException when there is one, otherwise a
                // generic retry message.
                _events.tryEmit(PostComposerEvent.Toast(msg))
            }
            // Runs after either outcome and re-enables submit.
            _submitting.value = false
        }
    }
}
