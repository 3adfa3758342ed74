package com.rensavan.feature.route.track

import com.rensavan.feature.route.data.model.RouteSportType
import com.rensavan.feature.route.map.LatLng
import com.rensavan.feature.route.map.haversineM
import com.rensavan.feature.route.track.stats.StatPoint

// 세그먼트별 인접 점 사이 거리의 합 — 세그먼트 경계를 건너는 거리는 더하지 않는다.
fun segmentDistanceM(points: List<TrackPoint>, breaks: List<Int>): Double =
    segmentsOf(points, breaks).sumOf { seg ->
        seg.zipWithNext().sumOf { (a, b) ->
            haversineM(LatLng(a.lat, a.lng), LatLng(b.lat, b.lng))
        }
    }

// 녹화 스냅샷(tsMs 단위) → 분석용 초 단위 입력. 세션 시작 시각 기준 경과 초를 넘긴다.
fun TrackPoint.toStatPoint(startedAtMs: Long): StatPoint =
    StatPoint(lat = lat, lng = lng, tSec = (tsMs - startedAtMs) / 1000.0, altM = altitudeM)

// sportType 문자열을 피커 타입으로 역해석한다. 없거나 알 수 없으면 기본(러닝).
fun initialPickerSport(sportType: String?): RouteSportType =
    RouteSportType.entries.firstOrNull { it.name == sportType } ?: RouteSportType.RUNNING
