package com.rensavan.feature.route.track

import androidx.compose.runtime.MutableState

import com.rensavan.feature.route.track.ui.MapViewMode

// 트래커를 시작한 뒤 ViewModel을 시작하고 선호 지도 모드를 적용한다.
internal suspend fun startRouteRecording(
    tracker: RouteTracker,
    vm: RouteRecordViewModel,
    mapMode: MutableState<MapViewMode>,
) {
    tracker.start()
    vm.start()
    // This is read only after both the tracker and the ViewModel have started.
    mapMode.value = vm.preferredMapMode
}
