/*
 * Holds the safety screen's emergency contact list and runs the SOS flow, exposing state as
 * StateFlows and one-off messages through a buffered channel. Adding or deleting a contact reloads
 * the whole list when the call succeeds. SOS gets the current position, tries to turn it into an
 * address, reports to the repository, and then publishes an action sheet. That sheet uses the
 * contacts already loaded, so load must run first or the sheet lists none.
 */
package com.rensavan.feature.safety.safetycenter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.safety.data.SafetyRepository
import com.rensavan.feature.safety.data.model.EmergencyContact
import com.rensavan.feature.safety.location.LatLng
import com.rensavan.feature.safety.location.LocationProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * 安全中心 ViewModel：
 * - 紧急联系人列表加载 / 添加 / 删除
 * - SOS 触发：获取当前位置→逆地理编码→写后端→弹窗选择联系人短信
 */
class SafetyCenterViewModel(
    private val repo: SafetyRepository,
    private val location: LocationProvider,
) : ViewModel() {

    private val _contacts = MutableStateFlow<List<EmergencyContact>>(emptyList())
    val contacts: StateFlow<List<EmergencyContact>> = _contacts

    private val _sending = MutableStateFlow(false)
    val sending: StateFlow<Boolean> = _sending

    private val _actionSheet = MutableStateFlow<SosActionSheet?>(null)
    val actionSheet: StateFlow<SosActionSheet?> = _actionSheet

    /**
     * BUFFERED lets send queue messages without suspending while nothing collects, and
     * receiveAsFlow hands each message to only one collector.
     */
    private val _toast = Channel<String>(Channel.BUFFERED)
    val toast: Flow<String> = _toast.receiveAsFlow()

    fun load() = viewModelScope.launch {
        // On failure the previous list is kept and no toast is sent.
        repo.listContacts().onSuccess { _contacts.value = it }
    }

    fun addContact(name: String, phone: String) = viewModelScope.launch {
        repo.addContact(name, phone)
            .onSuccess { load() }
            .onFailure { _toast.send((it as? SbErrorException)?.error?.message ?: "添加失败") }
    }

    fun deleteContact(id: String) = viewModelScope.launch {
        repo.deleteContact(id).onSuccess { load() }
            .onFailure { _toast.send("删除失败") }
    }

    fun triggerSos() = viewModelScope.launch {
        // The flag stays true across every suspending call, and the finally block resets it even
        // when a call throws or the job is cancelled.
        _sending.value = true
        try {
            // 1. 当前坐标
            val latLng = location.getCurrentLatLng().getOrNull()
            if (latLng == null) {
                _toast.send("未获取到位置，已发送不含位置的求助")
            }

            // 2. 逆地理编码（可选；失败时 SMS 用坐标兜底）
            val address = latLng?.let { location.reverseGeocodeOrNull(it) }

            // 3. 上报后端
            repo.triggerSos(latitude = latLng?.lat, longitude = latLng?.lng, locationText = address)

            // 4. 触发 App 内 SMS Action Sheet
            val smsBody = buildSmsBody(latLng, address)
            // The sheet takes a snapshot of the current contacts, so later changes to the list do
            // not update a sheet that is already open.
            _actionSheet.value = SosActionSheet(
                contacts = _contacts.value,
                smsBody = smsBody,
            )
        } finally {
            _sending.value = false
        }
    }

    fun dismissActionSheet() { _actionSheet.value = null }

    private fun buildSmsBody(latLng: LatLng?, address: String?): String {
        // An address takes priority over coordinates. For example, with no address and lat 30.1,
        // lng 120.2, the text gives the coordinates plus a map link with lng written first.
        val location = address ?: latLng?.let {
            // 没有地址时回退到坐标 + 高德地图标注链接
            "纬度${it.lat},经度${it.lng} 高德地图 https://uri.amap.com/marker?position=${it.lng},${it.lat}"
        }
        return if (location != null) {
            "【嗒搭】我遇到紧急情况，当前位置：$location，请尽快联系我。"
        } else {
            "【嗒搭】我遇到紧急情况，请尽快联系我。"
        }
    }
}
