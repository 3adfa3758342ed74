package com.rensavan.feature.route.track.ui

/**
 * 记录态地图的视角模式（纯状态机，可单测）：
 *  - FOLLOW：跟随当前位置；
 *  - OVERVIEW：全览本次路线；
 *  - FREE：用户手动接管，不驱动相机。
 */
enum class MapViewMode { FOLLOW, OVERVIEW, FREE }
