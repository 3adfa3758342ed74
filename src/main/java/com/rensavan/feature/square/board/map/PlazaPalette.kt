package com.rensavan.feature.square.board.map

import androidx.compose.ui.graphics.Color

// ===== 调色板 =====
internal object PlazaPalette {
    /**
     * Values are 0xAARRGGBB; every color outside the shadow group has alpha FF and is fully
     * opaque.
     */
    val Bg = Color(0xFFF7F2EA)

    // 道路
    val StreetMinor = Color(0xFFEBE1D3)
    val RoadEdge = Color(0xFFE7DACA)
    val RoadFill = Color(0xFFFBF8F2)
    val Route = Color(0xFFF6C2A0)

    // 场景
    val Building = Color(0xFFF1EADF)
    val Lawn = Color(0xFFEBF2E7)
    val Lawn2 = Color(0xFFE0EBDC)
    val Tree = Color(0xFFD5E6D6)
    val Tree2 = Color(0xFFC4DBC8)
    val Pave = Color(0xFFFBEFE2)
    val PaveLine = Color(0xFFF1DAC2)
    val Water = Color(0xFFE0F0EC)
    val Ripple = Color(0xFF9FCFC4)

    // 强调色
    val Coral = Color(0xFFFF8A4C)
    val Orange = Color(0xFFFF6A2E)
    val Green = Color(0xFF4E9068)
    val Teal = Color(0xFF3F9A8F)
    val Gold = Color(0xFFE9A23B)

    // 球场
    val CourtApricot = Color(0xFFFCE5D4)
    val CourtGreen = Color(0xFFDDEDE1)
    val CourtTeal = Color(0xFFD8EBE7)
    val Net = Color(0xFFA9C9B2)
    val Basketball = Color(0xFFF07A3A)
    val Apron = Color(0xFFEFE7DB)
    val ApronLine = Color(0xFFE5D9C8)

    // 元素
    val Track = Color(0xFFFFCDB5)
    val Grass = Color(0xFFDCEEDF)
    val Grass2 = Color(0xFFCFE6D4)
    val Stand = Color(0xFFEDE3D5)
    val Stand2 = Color(0xFFE3D6C4)
    /**
     * Four seat tints held as a list; an index above 3 throws.
     */
    val Seats: List<Color> =
        listOf(Color(0xFFFFC3A3), Color(0xFFBFDCC7), Color(0xFFF3D9A6), Color(0xFFFFD9C6))
    val Pole = Color(0xFFD9CDBD)
    val Checker = Color(0xFF8A7F73)
    val Sand = Color(0xFFF4E2C2)
    val Mat = Color(0xFFCFE3EE)
    val YogaMat = Color(0xFFFFE2CF)
    val YogaHead = Color(0xFFE9A57E)
    val Bench = Color(0xFFE8D3BD)
    val Ball = Color(0xFF6B6259)
    val HeartRing = Color(0xFFFFD3BA)

    // 阴影（半透明）
    val Shadow = Color(0x2E6B5646)
    val ShadowLight = Color(0x266B5646)
}
