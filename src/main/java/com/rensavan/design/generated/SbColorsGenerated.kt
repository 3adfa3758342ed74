/*
 * Holds the app's color tokens as fixed Compose Color constants, one property per token, with the
 * prefix before the underscore naming its group. Each literal is read as alpha, red, green and
 * blue bytes, so a leading 0xFF means fully opaque and a smaller leading byte gives translucency.
 * Several tokens in different groups share a value but are separate properties, so changing one
 * leaves the others as they were.
 */
package com.rensavan.design.generated

import androidx.compose.ui.graphics.Color

/**
 * 生成的颜色 token，按 brand/neutral/semantic/functional/chat/sport/warm/race 分组。
 */
object SbColorsGenerated {
    /**
     * Same value as race_coral, defined separately.
     */
    val brand_primary = Color(0xFFFF5A3C)
    val brand_primaryPress = Color(0xFFE04A2E)
    /**
     * Same value as semantic_success and race_green.
     */
    val brand_secondary = Color(0xFF2D5F3F)
    val brand_secondaryPress = Color(0xFF224A30)
    val brand_primarySoft = Color(0xFFFF7E62)
    val brand_secondarySoft = Color(0xFF3E7556)
    val neutral_ink = Color(0xFF1F1D1A)
    val neutral_ink2 = Color(0xFF4A4742)
    val neutral_ink3 = Color(0xFF8C8780)
    val neutral_divider = Color(0xFFF0E8DF)
    val neutral_surface = Color(0xFFFFFFFF)
    val neutral_warmSurface = Color(0xFFFFFCF8)
    val neutral_background = Color(0xFFFEF8F3)
    /**
     * Uses neutral_ink's RGB at alpha 0x8C, which is 140 of 255, about 55% opaque.
     */
    val neutral_scrim = Color(0x8C1F1D1A)
    val semantic_success = Color(0xFF2D5F3F)
    val semantic_warning = Color(0xFFF2A93B)
    val semantic_danger = Color(0xFFD93A2A)
    val semantic_info = Color(0xFF3A6DB5)
    val functional_disabled = Color(0xFFD9D3CA)
    val functional_skeleton = Color(0xFFF4ECE1)
    /**
     * Same value as sport_running; selfMale below matches sport_ball.
     */
    val chat_bubble_selfFemale = Color(0xFFFFE3DB)
    val chat_bubble_selfMale = Color(0xFFE3EEE7)
    val chat_bubble_other = Color(0xFFFFFFFF)
    val chat_bg = Color(0xFFF1ECE6)
    val chat_notice_bg = Color(0xFFF4E9DC)
    val chat_notice_text = Color(0xFF9A7A5A)
    val sport_running = Color(0xFFFFE3DB)
    val sport_ball = Color(0xFFE3EEE7)
    val sport_cycling = Color(0xFFFBEFDD)
    val sport_outdoor = Color(0xFFE7EEDD)
    val sport_fitness = Color(0xFFFFE6DC)
    val sport_mindbody = Color(0xFFECEAF2)
    val sport_trend = Color(0xFFFDE8E0)
    val sport_water = Color(0xFFE0EBF0)
    val sport_snow = Color(0xFFE9EEF1)
    val warm_primary = Color(0xFFFF6A2E)
    val warm_light = Color(0xFFFF9A55)
    val warm_tint = Color(0xFFFFEFE2)
    val warm_page = Color(0xFFF7F5F0)
    val race_ink = Color(0xFF111111)
    val race_paper = Color(0xFFF2EFE7)
    val race_card = Color(0xFFFBFAF6)
    val race_bib = Color(0xFFFDFCF8)
    val race_coral = Color(0xFFFF5A3C)
    val race_green = Color(0xFF2D5F3F)
    val race_mute = Color(0xFF6F6A60)
    /**
     * Uses race_ink's RGB at alpha 0x21, about 13% opaque; race_mapGrid, race_scrim and
     * race_navChip reuse that RGB at other alphas.
     */
    val race_line = Color(0x21111111)
    val race_past = Color(0xFFD3CEC4)
    val race_pastText = Color(0xFF5D594F)
    val race_chipMute = Color(0xFFC2BCB0)
    val race_danger = Color(0xFFC2341B)
    val race_body = Color(0xFF2B2924)
    val race_text2 = Color(0xFF3A372F)
    val race_text3 = Color(0xFF4A463F)
    val race_lockText = Color(0xFF57534A)
    val race_placeholder = Color(0xFFADA698)
    val race_neg = Color(0xFF8F8A80)
    val race_grayNo = Color(0xFFB7B1A6)
    val race_refundHi = Color(0xFF4A4740)
    val race_refundLo = Color(0xFF9A958B)
    val race_stripeA = Color(0xFFE2DED4)
    val race_stripeB = Color(0xFFEDEAE2)
    val race_mapWater = Color(0xFFC9DDD5)
    val race_mapLand = Color(0xFFE7E3D8)
    val race_mapRoad = Color(0xFFFBFAF6)
    val race_mapGrid = Color(0x0D111111)
    val race_scrim = Color(0x94111111)
    /**
     * Black rather than race_ink's RGB, at the same 0x8C alpha as race_navChip.
     */
    val race_heroShade = Color(0x8C000000)
    val race_navChip = Color(0x8C111111)
    /**
     * White at alpha 0xB3, which is 179 of 255, about 70%; onInk40 and onInk35 use 0x66 (40%) and
     * 0x59 (about 35%) the same way.
     */
    val race_onInk70 = Color(0xB3FFFFFF)
    val race_onInk40 = Color(0x66FFFFFF)
    val race_onInk35 = Color(0x59FFFFFF)
    /**
     * Six avatar colors, avatar1 to avatar6, as separate properties rather than a list.
     */
    val race_avatar1 = Color(0xFFC7743F)
    val race_avatar2 = Color(0xFF3F6E58)
    val race_avatar3 = Color(0xFF8A7A64)
    val race_avatar4 = Color(0xFF5D6C8A)
    val race_avatar5 = Color(0xFFB05B48)
    val race_avatar6 = Color(0xFFB9A88F)
    val race_alipay = Color(0xFF1677FF)
}
