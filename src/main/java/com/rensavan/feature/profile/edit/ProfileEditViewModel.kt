/*
 * Drives the profile edit screen. load fills one StateFlow from ProfileRepository.me and then
 * AuthRepository.getMe, the on* methods rewrite it through copy, and save validates a snapshot and
 * sends it to AuthRepository.editProfile. One-off messages go out through a SharedFlow, including
 * the literal saved on success. City location is delegated to CityLocateState.
 */
package com.rensavan.feature.profile.edit

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.feature.auth.data.AuthRepository
import com.rensavan.feature.auth.data.model.UniversityChoice
import com.rensavan.feature.auth.data.model.cityLabel
import com.rensavan.feature.auth.data.model.customNameOrNull
import com.rensavan.feature.auth.data.model.universityIdOrNull
import com.rensavan.feature.common.city.CityLocateState
import com.rensavan.feature.common.city.CityLocateUi
import com.rensavan.feature.common.city.CityLocator
import com.rensavan.feature.profile.data.ProfileRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** 基础信息编辑：昵称、城市、封面与学生身份。性别只读显示——
 *  [AuthRepository.editProfile] 不接收 gender。
 *  学生身份：toggle + 必填学校；进来时从 [AuthRepository] 拉当前态返显。
 *  城市可手动选择，也可定位。 */
class ProfileEditViewModel(
    private val profileRepository: ProfileRepository,
    private val authRepository: AuthRepository,
    cityLocator: CityLocator,
) : ViewModel() {
    private val _state = MutableStateFlow(ProfileEditState())
    val state: StateFlow<ProfileEditState> = _state.asStateFlow()
    /**
     * tryEmit never suspends: with no collector a message is lost, and once four are buffered for
     * a slow collector, further ones are dropped.
     */
    private val _events = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val events = _events.asSharedFlow()

    private val cityLocate = CityLocateState(viewModelScope, cityLocator)
    val locate: StateFlow<CityLocateUi> = cityLocate.state
    fun locateCity() = cityLocate.locate()
    fun onLocatePermissionDenied() = cityLocate.onPermissionDenied()

    /**
     * Both fetches run one after another in a single coroutine. getMe runs even when me failed,
     * and only the first result clears loading.
     */
    fun load() = viewModelScope.launch {
        // profile.city 是城市码 → 展示名统一用 cityLabel。
        profileRepository.me().onSuccess { me ->
            val city = me.city?.takeIf { it.isNotBlank() }?.let(::cityLabel)
            _state.update {
                it.copy(nickname = me.nickname.orEmpty(), city = city,
                    genderLabel = genderLabel(me.gender),
                    coverUrl = me.coverUrl, loading = false)
            }
        }.onFailure {
            // 加载失败时结束加载态并提示。
            _state.update { it.copy(loading = false) }
            _events.tryEmit("加载失败")
        }
        // 学生身份字段来自 AuthRepository；失败时保持默认的非学生且未加载。
        authRepository.getMe().onSuccess { me ->
            _state.update {
                // Apart from the toggle, this is the only place that marks student fields loaded.
                // A school is rebuilt only for students.
                it.copy(isStudent = me.isStudent, studentFieldsLoaded = true,
                    university = if (me.isStudent)
                        UniversityChoice.fromProfile(me.universityId, me.universityName) else null)
            }
        }
    }

    /**
     * Truncating to 16 means the upper length bound in canSave and save is always met, so only the
     * 2-character minimum can fail.
     */
    fun onNickname(v: String) = _state.update { it.copy(nickname = v.take(16)) }
    fun onCity(name: String) = _state.update { it.copy(city = name) }
    fun setCoverUploading(v: Boolean) = _state.update { it.copy(coverUploading = v) }
    fun onCoverPicked(url: String) = _state.update { it.copy(coverUrl = url) }

    /** 切学生开关：关闭即清空所选学校。仅改本地 state，并标记学生字段已确定，
     *  由 [save] 把 isStudent 发给 editProfile 持久化。 */
    fun onStudentToggle(isStudent: Boolean) = _state.update {
        (if (isStudent) it.copy(isStudent = true) else it.copy(isStudent = false, university = null))
            .copy(studentFieldsLoaded = true)
    }
    fun onUniversityPick(choice: UniversityChoice) = _state.update { it.copy(university = choice) }

    fun save() = viewModelScope.launch {
        // Works on this snapshot, so edits made while the request is pending are not sent.
        val s = _state.value
        if (s.nickname.length !in 2..16 || s.city == null) {
            _events.tryEmit("请填写 2-16 字昵称并选择城市"); return@launch
        }
        if (s.isStudent && s.university == null) { _events.tryEmit("请先选择学校"); return@launch }
        // Reset only on failure. After success, saving stays true, which keeps canSave false.
        _state.update { it.copy(saving = true) }
        // 仅加载过学生字段才把 isStudent/university 发给服务端；否则保持原状不误清
        val isStu = if (s.studentFieldsLoaded) s.isStudent else null
        // For a student, both values come from the chosen UniversityChoice through its extensions.
        // For a non-student, both are null.
        val uniId = if (s.studentFieldsLoaded && s.isStudent) s.university.universityIdOrNull() else null
        val uniName = if (s.studentFieldsLoaded && s.isStudent) s.university.customNameOrNull() else null
        // city is smart-cast to non-null by the check above.
        authRepository.editProfile(s.nickname, s.city, s.coverUrl, isStu, uniId, uniName)
            .onSuccess { _events.tryEmit("saved") }
            .onFailure { e -> _state.update { it.copy(saving = false) }; _events.tryEmit(e.message ?: "保存失败") }
    }
}

/** 性别服务端存为码（MALE/FEMALE），映射为展示文案；其他值返回 null。 */
internal fun genderLabel(g: String?): String? = when (g?.uppercase()) {
    "FEMALE" -> "女生"; "MALE" -> "男生"; else -> null
}
