/*
 * Shared colour constants for the plaza map, grouped by what they paint: ground, roads, scenery,
 * accents, courts, small elements and shadows. The object holds no state; each entry is a fixed
 * Compose Color built from a 0xAARRGGBB literal.
 */
package com.rensavan.feature.square.board.map

import androidx.compose.ui.graphics.Color

// ===== 调色板 =====
internal object PlazaPalette {
    /**
     * Every colour here has alpha byte FF and so is opaque, except the two shadows.
     */
    val bg = Color(0xFFF7F2EA)

    // 道路
    val streetMinor = Color(0xFFEBE1D3)
    val roadEdge = Color(0xFFE7DACA)
    val roadFill = Color(0xFFFBF8F2)
    val route = Color(0xFFF6C2A0)

    // 场景
    val building = Color(0xFFF1EADF)
    val lawn = Color(0xFFEBF2E7)
    val lawn2 = Color(0xFFE0EBDC)
    val tree = Color(0xFFD5E6D6)
    val tree2 = Color(0xFFC4DBC8)
    val pave = Color(0xFFFBEFE2)
    val paveLine = Color(0xFFF1DAC2)
    val water = Color(0xFFE0F0EC)
    val ripple = Color(0xFF9FCFC4)

    // 强调色
    val coral = Color(0xFFFF8A4C)
    val orange = Color(0xFFFF6A2E)
    val green = Color(0xFF4E9068)
    val teal = Color(0xFF3F9A8F)
    val gold = Color(0xFFE9A23B)

    // 球场
    val courtApricot = Color(0xFFFCE5D4)
    val courtGreen = Color(0xFFDDEDE1)
    val courtTeal = Color(0xFFD8EBE7)
    val net = Color(0xFFA9C9B2)
    val basketball = Color(0xFFF07A3A)
    val apron = Color(0xFFEFE7DB)
    val apronLine = Color(0xFFE5D9C8)

    // 元素
    val track = Color(0xFFFFCDB5)
    val grass = Color(0xFFDCEEDF)
    val grass2 = Color(0xFFCFE6D4)
    val stand = Color(0xFFEDE3D5)
    val stand2 = Color(0xFFE3D6C4)
    /**
     * Exactly four colours; an index past 3 throws IndexOutOfBoundsException.
     */
    val seats: List<Color> =
        listOf(Color(0xFFFFC3A3), Color(0xFFBFDCC7), Color(0xFFF3D9A6), Color(0xFFFFD9C6))
    val pole = Color(0xFFD9CDBD)
    val checker = Color(0xFF8A7F73)
    val sand = Color(0xFFF4E2C2)
    val mat = Color(0xFFCFE3EE)
    val yogaMat = Color(0xFFFFE2CF)
    val yogaHead = Color(0xFFE9A57E)
    val bench = Color(0xFFE8D3BD)
    val ball = Color(0xFF6B6259)
    val heartRing = Color(0xFFFFD3BA)

    // 阴影（半透明）
    val shadow = Color(0x2E6B5646)
    val shadowLight = Color(0x266B5646)
}
