/*
 * Keeps an editable list of sport preferences in a StateFlow that the screen observes, with at
 * most five rows and one row per sport type. load fills the list from the repository. The two-step
 * add through pendingAdd, the direct add by codes, remove and setLevel all change the list
 * atomically through update. save sends the whole list back while saving is true, and user
 * messages go out through a toast SharedFlow.
 */
package com.rensavan.feature.profile.sportpref

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.profile.data.ProfileRepository
import com.rensavan.feature.profile.data.model.SportPref
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * 运动偏好编辑逻辑。
 * items 用 [MutableStateFlow] 保存，变更经 update 原子化。
 * saving：保存期间为 true。
 */
class SportPrefEditViewModel(private val repo: ProfileRepository) : ViewModel() {

    val sportTypes = listOf(
        "RUNNING",
        "CYCLING",
        "BASKETBALL",
        "BADMINTON",
        "TENNIS",
        "SWIMMING",
        "HIKING",
        "FITNESS",
        "OTHER",
    )
    val skillLevels = listOf("BEGINNER", "INTERMEDIATE", "ADVANCED")

    private val _items = MutableStateFlow<List<SportPref>>(emptyList())
    val items: StateFlow<List<SportPref>> = _items.asStateFlow()

    private val _saving = MutableStateFlow(false)
    val saving: StateFlow<Boolean> = _saving.asStateFlow()

    private val _toast = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val toast = _toast.asSharedFlow()

    /**
     * This is read from the current value, not observed; with five items it is false.
     */
    val canAdd: Boolean get() = _items.value.size < 5

    /**
     * 进入页面加载已有偏好；仅在成功时更新列表。
     */
    fun load() = viewModelScope.launch {
        // A failure leaves the list as it was, which is empty on the first load.
        repo.sportPreferences()
            .onSuccess { list -> _items.value = list }
    }

    /**
     * 记下待加入的运动，待选择水平后由 confirmAdd 加入列表。
     */
    fun beginAdd(sport: SportType) {
        val items = _items.value
        // A sport already in the list is ignored without a message, unlike in add.
        if (items.any { it.sportType == sport.name }) return
        if (items.size >= 5) {
            _toast.tryEmit("运动偏好已达上限，删除后可添加新项")
            return
        }
        _pendingAdd.value = sport
    }

    fun confirmAdd(skillLevelName: String) {
        // Without a prior beginAdd this does nothing.
        val value = _pendingAdd.value ?: return
        // The enum name is stored as the sport code, so later duplicate checks compare against
        // sport.name.
        _items.update { it + SportPref(value.name, skillLevelName) }
        _pendingAdd.value = null
    }

    fun cancelAdd() {
        _pendingAdd.value = null
    }

    /** 按字符串编码直接加入；达到上限或重复时提示。 */
    fun add(sportType: String, skillLevel: String) {
        if (!canAdd) {
            _toast.tryEmit("运动偏好已达上限，删除后可添加新项")
            return
        }
        val duplicate = _items.value.any { it.sportType == sportType }
        if (duplicate) {
            _toast.tryEmit("该运动已添加")
            return
        }
        _items.update { it + SportPref(sportType, skillLevel) }
    }

    fun remove(sportType: String) {
        // An unknown code leaves the list unchanged.
        _items.update { list -> list.filterNot { it.sportType == sportType } }
    }

    fun setLevel(sportTypeName: String, skillLevelName: String) {
        _items.update { list ->
            list.map { row ->
                if (row.sportType == sportTypeName) {
                    row.copy(skillLevel = skillLevelName)
                } else {
                    row
                }
            }
        }
    }

    /**
     * 保存当前列表，成功后提示并回调 onDone。
     */
    fun save(onDone: () -> Unit): Job = viewModelScope.launch {
        _saving.value = true
        // This sends the list as it is now, so rows changed while the request runs are not in this
        // save.
        repo.putSportPreferences(_items.value)
            .onSuccess {
                _toast.tryEmit("已保存")
                onDone()
            }
            .onFailure { e -> _toast.tryEmit(e.message ?: "保存失败") }
        // This line is reached after both success and failure, so the flag clears either way.
        _saving.value = false
    }

    /**
     * It is declared after the methods but initialised in the constructor, so it exists before any
     * call.
     */
    private val _pendingAdd = MutableStateFlow<SportType?>(null)
    val pendingAdd = _pendingAdd.asStateFlow()
}
