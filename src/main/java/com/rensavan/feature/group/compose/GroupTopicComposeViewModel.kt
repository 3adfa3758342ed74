/*
 * Holds the state of a screen for composing a group topic and sends it through the repository. The
 * cover URL and location draft are set separately and read together at submit time into one
 * GroupTopicRequest. Location capture and submit each use their own boolean flow to ignore calls
 * while one is running. Results reach the UI only as one-off events on events: a toast message or
 * Created.
 */
package com.rensavan.feature.group.compose

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.group.api.dto.GroupMessageBody
import com.rensavan.feature.group.api.dto.GroupTopicRequest
import com.rensavan.feature.group.data.GroupRepository
import com.rensavan.feature.safety.location.LocationProvider
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 发帖页状态与提交。群维度：[groupId] 来自 [SavedStateHandle]。
 *
 * 封面：[coverImageUrl] 由 [setCover] 写入；可空。
 * 位置：[locationDraft] 由 [captureLocation] 写入；可空。
 */
class GroupTopicComposeViewModel(
    private val repo: GroupRepository,
    private val location: LocationProvider,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    companion object {
        /**
         * Compared with the trimmed title's length in UTF-16 units, so a 101-unit trimmed title is
         * rejected.
         */
        const val MAX_TITLE_LENGTH = 100
    }

    /** 当前所在群 id；缺失时直接抛出。 */
    val groupId: String = checkNotNull(savedStateHandle["groupId"])

    private val _submitting = MutableStateFlow(false)
    val submitting: StateFlow<Boolean> = _submitting.asStateFlow()

    /**
     * With replay at 0, tryEmit drops events when nothing is collecting. The extra buffer lets up
     * to four events wait for a slow collector without suspending.
     */
    private val _events = MutableSharedFlow<GroupTopicComposeEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<GroupTopicComposeEvent> = _events.asSharedFlow()

    /** 封面 URL；nullable，发布时附在请求中。 */
    private val _coverImageUrl = MutableStateFlow<String?>(null)
    val coverImageUrl: StateFlow<String?> = _coverImageUrl.asStateFlow()

    /** 用户手动取得的位置；nullable。 */
    private val _locationDraft = MutableStateFlow<LocationDraft?>(null)
    val locationDraft: StateFlow<LocationDraft?> = _locationDraft.asStateFlow()

    /** 「定位中」态，进行中时忽略重复调用。 */
    private val _locating = MutableStateFlow(false)
    val locating: StateFlow<Boolean> = _locating.asStateFlow()

    fun setCover(url: String) {
        _coverImageUrl.value = url
    }

    fun clearCover() {
        _coverImageUrl.value = null
    }

    fun clearLocation() {
        _locationDraft.value = null
    }

    fun captureLocation() {
        // The flag is set when the coroutine starts and cleared after either outcome, so taps
        // during a capture are ignored.
        if (_locating.value) return
        viewModelScope.launch {
            _locating.value = true
            location.getCurrentLatLng()
                .onSuccess { loc ->
                    // 逆地理编码失败时不影响坐标，仅地址文本为空
                    val text = runCatching { location.reverseGeocodeOrNull(loc) }.getOrNull()
                    _locationDraft.value = LocationDraft(
                        lat = loc.lat,
                        lng = loc.lng,
                        text = text,
                    )
                }
                .onFailure {
                    _events.tryEmit(GroupTopicComposeEvent.Toast("定位失败，请检查定位权限"))
                }
            // Reset after both the success and failure handlers so the next capture can run.
            _locating.value = false
        }
    }

    /**
     * 提交发帖请求；成功时 [events] 发出 [GroupTopicComposeEvent.Created]。
     *
     * @param hasRecruit true 时表示同时声明组队。
     */
    fun submit(title: String, content: String, hasRecruit: Boolean) {
        // Trimming means a title of only spaces, such as "   ", becomes empty and gets the
        // enter-title toast.
        val t = title.trim()
        if (t.isEmpty()) {
            _events.tryEmit(GroupTopicComposeEvent.Toast("请输入话题标题"))
            return
        }
        if (t.length > MAX_TITLE_LENGTH) {
            _events.tryEmit(GroupTopicComposeEvent.Toast("标题最多 $MAX_TITLE_LENGTH 字"))
            return
        }
        // Title checks run before this guard, so an invalid title still shows a toast while a
        // submit is in flight.
        if (_submitting.value) return
        viewModelScope.launch {
            _submitting.value = true
            // Content that is blank after trimming gives a null firstMessage, and the topic is
            // sent without one.
            val firstMessage = content.trim().takeIf { it.isNotEmpty() }?.let {
                GroupMessageBody(
                    type = "TEXT",
                    content = it,
                )
            }
            // The draft is read once, so lat, lng and text all come from the same capture.
            val draft = _locationDraft.value
            val request = GroupTopicRequest(
                title = t,
                firstMessage = firstMessage,
                hasRecruit = hasRecruit,
                coverImageUrl = _coverImageUrl.value,
                locationLat = draft?.lat,
                locationLng = draft?.lng,
                locationText = draft?.text,
            )
            repo.createTopic(groupId, request)
                .onSuccess {
                    _events.tryEmit(GroupTopicComposeEvent.Created)
                }
                .onFailure { e ->
                    val msg = (e as? SbErrorException)?.error?.message ?: "发布失败，请重试"
                    _events.tryEmit(GroupTopicComposeEvent.Toast(msg))
                }
            // Cleared after success or failure, so submit can be called again.
            _submitting.value = false
        }
    }

    /**
     * text is null when reverse geocoding threw or found no address, while the coordinates are
     * still kept.
     */
    data class LocationDraft(
        val lat: Double,
        val lng: Double,
        val text: String?,
    )
}
