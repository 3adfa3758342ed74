package com.rensavan.feature.profile.records.data

import com.rensavan.feature.profile.records.api.dto.SportRecordDto
import com.rensavan.feature.profile.records.data.model.RecordCategory
import com.rensavan.feature.profile.records.data.model.RecordPartner
import com.rensavan.feature.profile.records.data.model.RecordType
import com.rensavan.feature.profile.records.data.model.RecordVisibility
import com.rensavan.feature.profile.records.data.model.SportRecord
import com.rensavan.feature.route.stats.toDomain

/** 将服务端 DTO 转成 [SportRecord]（含合法性拦截，坏数据降级而非崩溃） */
fun SportRecordDto.toDomain(): SportRecord = SportRecord(
    id = id,
    type = runCatching { RecordType.valueOf(type) }.getOrDefault(RecordType.MANUAL_POST),
    sportType = sportType,
    partner = partner?.let { RecordPartner(it.uid, it.nickname, it.avatarUrl) },
    text = text,
    imageUrls = imageUrls,
    locationText = locationText,
    locationLat = locationLat,
    locationLng = locationLng,
    durationMinutes = durationMinutes,
    sessionDate = sessionDate,
    reviewStatus = reviewStatus,
    visibility = runCatching { RecordVisibility.valueOf(visibility) }
        .getOrDefault(RecordVisibility.PUBLIC),
    pinned = pinned,
    category = runCatching { RecordCategory.valueOf(category) }
        .getOrDefault(RecordCategory.NONE),
    inSquare = inSquare,
    trackJson = trackJson,
    distanceM = distanceM,
    paceSecPerKm = paceSecPerKm,
    sourceRouteId = sourceRouteId,
    elapsedSec = elapsedSec,
    trackBreaks = trackBreaks,
    stats = trackStats?.toDomain(),
)
