package com.rensavan.feature.profile.records.session

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.profile.records.data.SportRecordRepository
import com.rensavan.feature.profile.records.data.model.RecordFilter
import com.rensavan.feature.profile.records.data.model.SportRecord
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 编辑单条运动记录的补充信息（文字、图片、地点、时长），并支持删除。
 */
class SessionEnrichViewModel(
    private val repo: SportRecordRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    /**
     * The id comes from the saved-state arguments, and checkNotNull throws IllegalStateException
     * when it is absent, so the ViewModel cannot be created without it.
     */
    val recordId: String = checkNotNull(savedStateHandle["recordId"])

    private val _record = MutableStateFlow<SportRecord?>(null)
    val record: StateFlow<SportRecord?> = _record.asStateFlow()

    private val _text = MutableStateFlow("")
    val text: StateFlow<String> = _text.asStateFlow()

    private val _images = MutableStateFlow<List<String>>(emptyList())
    val images: StateFlow<List<String>> = _images.asStateFlow()

    private val _location = MutableStateFlow<String?>(null)
    val location: StateFlow<String?> = _location.asStateFlow()

    private val _locationLat = MutableStateFlow<Double?>(null)
    val locationLat: StateFlow<Double?> = _locationLat.asStateFlow()

    private val _locationLng = MutableStateFlow<Double?>(null)
    val locationLng: StateFlow<Double?> = _locationLng.asStateFlow()

    /** 时长（分钟）。 */
    private val _durationMinutes = MutableStateFlow<Int?>(null)
    val durationMinutes: StateFlow<Int?> = _durationMinutes.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _saving = MutableStateFlow(false)
    val saving: StateFlow<Boolean> = _saving.asStateFlow()

    private val _deleting = MutableStateFlow(false)
    val deleting: StateFlow<Boolean> = _deleting.asStateFlow()

    /**
     * Replay is zero, so an event emitted while nobody collects is dropped. The buffer of 4 lets
     * tryEmit return without suspending while collectors lag.
     */
    private val _events = MutableSharedFlow<SessionEnrichEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<SessionEnrichEvent> = _events.asSharedFlow()

    /**
     * Set before the coroutine starts and never reset, so any later load() call returns at once,
     * including while the first is still running or after it failed.
     */
    private var loadStarted = false

    /** 只加载一次：从全部记录中找出当前记录并填充编辑状态。 */
    fun load() {
        if (loadStarted) return
        loadStarted = true
        viewModelScope.launch {
            _loading.value = true
            // Fetches the whole unfiltered list and looks the record up by id. On failure, or when
            // no record matches, every edit field keeps its default and record stays null.
            repo.list(RecordFilter.ALL).onSuccess { page ->
                val found = page.records.firstOrNull { it.id == recordId }
                _record.value = found
                if (found != null) {
                    _text.value = found.text ?: ""
                    _images.value = found.imageUrls
                    _location.value = found.locationText
                    _locationLat.value = found.locationLat
                    _locationLng.value = found.locationLng
                    _durationMinutes.value = found.durationMinutes
                }
            }
            // Runs after both success and failure, so loading is always cleared.
            _loading.value = false
        }
    }

    fun onText(value: String) { _text.value = value }

    fun onAddImageUrl(url: String) {
        _images.value = _images.value + url
    }

    fun removeImage(index: Int) {
        val cur = _images.value
        // An index outside the list, such as 3 for a two-item list, is ignored.
        if (index !in cur.indices) return
        _images.value = cur.toMutableList().also { it.removeAt(index) }
    }

    fun onLocation(value: String?) { _location.value = value }

    fun onLocationPicked(name: String, lat: Double?, lng: Double?) {
        // A blank or whitespace-only name is stored as null, while lat and lng are stored as
        // given.
        _location.value = name.ifBlank { null }
        _locationLat.value = lat
        _locationLng.value = lng
    }

    fun onDuration(minutes: Int?) { _durationMinutes.value = minutes }

    fun delete() {
        // Refuses to start while a delete or a save is already running.
        if (_deleting.value || _saving.value) return
        viewModelScope.launch {
            _deleting.value = true
            repo.delete(recordId)
                .onSuccess { _events.tryEmit(SessionEnrichEvent.Done) }
                .onFailure { e -> _events.tryEmit(SessionEnrichEvent.Toast((e as? SbErrorException)?.error?.message ?: "删除失败，请重试")) }
            _deleting.value = false
        }
    }

    fun save() {
        if (_saving.value) return
        viewModelScope.launch {
            _saving.value = true
            // The text is trimmed and sent as null when empty, so "  " becomes null. Every other
            // field is sent as it stands, including nulls.
            val patch = repo.patch(
                id = recordId,
                text = _text.value.trim().ifEmpty { null },
                imageUrls = _images.value,
                locationText = _location.value,
                _locationLat.value,
                _locationLng.value,
                _durationMinutes.value,
            )
            // Success emits Done. Failure emits a Toast with the SbErrorException message when
            // present, otherwise a fixed fallback text.
            patch
                .onSuccess { _events.tryEmit(SessionEnrichEvent.Done) }
                .onFailure { e -> _events.tryEmit(SessionEnrichEvent.Toast((e as? SbErrorException)?.error?.message ?: "保存失败，请重试")) }
            // Cleared after either outcome, so save can be tried again.
            _saving.value = false
        }
    }
}
