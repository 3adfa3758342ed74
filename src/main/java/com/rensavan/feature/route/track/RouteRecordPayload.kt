package com.rensavan.feature.route.track

// ViewModel로부터 저장 페이로드를 만든다.
internal fun savePayloadOf(vm: RouteRecordViewModel): GpsSavePayload = vm.buildSavePayload()
