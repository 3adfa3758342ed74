@file:JvmName("MyActivitiesViewModelKt")

package com.rensavan.feature.activity.mine

import com.rensavan.feature.activity.api.dto.JoinedActivityDto
import com.rensavan.feature.activity.api.dto.LedActivityDto
import com.rensavan.feature.activity.api.dto.MyActivitiesResponse

/** detail 为空而摘要行非空时，用摘要行兜底生成默认明细行。 */
fun fallbackJoinedRows(r: MyActivitiesResponse): List<JoinedActivityDto> =
    if (r.joinedDetail.isEmpty() && r.joined.isNotEmpty()) r.joined.map { JoinedActivityDto(it) } else r.joinedDetail

/** detail 为空而摘要行非空时，用摘要行兜底生成默认明细行（状态为 NOT_FINISHED）。 */
fun fallbackLedRows(r: MyActivitiesResponse): List<LedActivityDto> =
    if (r.ledDetail.isEmpty() && r.led.isNotEmpty()) r.led.map { LedActivityDto(it, 0, 0, "NOT_FINISHED", 0) } else r.ledDetail
