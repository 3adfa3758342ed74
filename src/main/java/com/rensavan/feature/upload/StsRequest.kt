package com.rensavan.feature.upload

import kotlinx.serialization.Serializable

// ─── OSS STS 上传凭证协议 ────────────────────────────────────────────────────

@Serializable
data class StsRequest(val biz: String)
