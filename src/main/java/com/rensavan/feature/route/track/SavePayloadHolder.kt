package com.rensavan.feature.route.track

/**
 * 跨页面传递 GPS 保存载荷的进程内容器，无持久化。
 */
internal object SavePayloadHolder {
    /**
     * Lost when the process dies. It stays set until a caller assigns null.
     */
    var payload: GpsSavePayload? = null
}
