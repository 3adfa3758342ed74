/*
 * Holds the plaza scene's fixed geometry as float constants plus one Int count, with the scene
 * size, plaza size and center, a ground ring and outer radii.
 */
package com.rensavan.feature.square.board.map

internal object PlazaGeo {
    /**
     * SX and CX both sit at 188, about half of W (187.5).
     */
    const val W = 375f; const val H = 728f                  // 场景坐标
    const val PW = 172f; const val PH = 90f                 // 广场宽高
    const val SX = 188f; const val SY = 386f                // 广场中心
    const val R0 = 50f
    const val LW = 6f
    const val NL = 6

    const val Y_UP = 145f; const val Y_LO = 610f
    const val X0 = 113f; const val X1 = 263f
    const val S = 150f
    const val CX = 188f; const val CY = 390f
    const val ANG = -11f
    const val PLZ_X = 188f; const val PLZ_Y = 543f; const val PLZ_R = 40f  // 地面小广场环
    const val R_OUT = 86f               // 外缘半径
    const val R_APRON = 95f
}
