package com.rensavan.feature.route.track

/**
 * 定位授权判定的结果。
 *  - [PROCEED]：直接开始。
 *  - [REQUEST_FULL_ACCURACY]：需要请求精确定位。
 *  - [STOP]：无法记录。
 */
enum class TrackerAuthAction { PROCEED, REQUEST_FULL_ACCURACY, STOP }
