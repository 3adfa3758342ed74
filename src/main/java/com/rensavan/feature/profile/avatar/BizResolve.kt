/*
 * Maps a biz string to the BizType whose enum name matches it exactly. An unknown name is recorded
 * for diagnostics and becomes a failed Result carrying an SbError.
 */
package com.rensavan.feature.profile.avatar

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.common.error.SbError
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.upload.BizType

internal fun resolveBizType(biz: String): Result<BizType> =
    runCatching { BizType.valueOf(biz) }.recoverCatching {
        DiagRecorder.err("UPLOAD_BIZ_UNKNOWN", biz)
        throw SbErrorException(SbError("UPLOAD_BIZ_UNKNOWN", "不支持的上传类型"))
    }
