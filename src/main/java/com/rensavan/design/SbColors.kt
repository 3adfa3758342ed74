/*
 * Groups the design palette by role into nested objects, each value read once from
 * SbColorsGenerated, so the generated table holds the actual colors and this object only renames
 * and groups them.
 */
package com.rensavan.design

import androidx.compose.ui.graphics.Color
import com.rensavan.design.generated.SbColorsGenerated

/**
 * 设计色板的分组入口；真值取自生成的 SbColorsGenerated。
 */
object SbColors {
    /**
     * SbTheme maps primary and secondary into the M3 scheme, and uses primaryPress in place of
     * primary under FemaleFriendly.
     */
    object Brand {
        val primary: Color = SbColorsGenerated.brand_primary
        val primaryPress: Color = SbColorsGenerated.brand_primaryPress
        val primarySoft: Color = SbColorsGenerated.brand_primarySoft
        val secondary: Color = SbColorsGenerated.brand_secondary
        val secondaryPress: Color = SbColorsGenerated.brand_secondaryPress
        val secondarySoft: Color = SbColorsGenerated.brand_secondarySoft
    }
    object Warm {
        val primary: Color = SbColorsGenerated.warm_primary
        val light: Color = SbColorsGenerated.warm_light
        val tint: Color = SbColorsGenerated.warm_tint
        val page: Color = SbColorsGenerated.warm_page
    }
    /**
     * ink, surface and background feed the default scheme's onSurface, surface or onPrimary, and
     * background; ink3 becomes secondary under Minimal, and surface becomes background under
     * FemaleFriendly.
     */
    object Neutral {
        val ink: Color = SbColorsGenerated.neutral_ink
        val ink2: Color = SbColorsGenerated.neutral_ink2
        val ink3: Color = SbColorsGenerated.neutral_ink3
        val divider: Color = SbColorsGenerated.neutral_divider
        val surface: Color = SbColorsGenerated.neutral_surface
        val warmSurface: Color = SbColorsGenerated.neutral_warmSurface
        val background: Color = SbColorsGenerated.neutral_background
        val scrim: Color = SbColorsGenerated.neutral_scrim
    }
    /**
     * Only danger is wired into the theme, as the M3 error color.
     */
    object Semantic {
        val success: Color = SbColorsGenerated.semantic_success
        val warning: Color = SbColorsGenerated.semantic_warning
        val danger: Color = SbColorsGenerated.semantic_danger
        val info: Color = SbColorsGenerated.semantic_info
    }
    /**
     * Chat colors are not mapped into the theme scheme, so they are read straight from here.
     */
    object Chat {
        val selfFemale: Color = SbColorsGenerated.chat_bubble_selfFemale
        val selfMale: Color = SbColorsGenerated.chat_bubble_selfMale
        val other: Color = SbColorsGenerated.chat_bubble_other
        val bg: Color = SbColorsGenerated.chat_bg
        val noticeBg: Color = SbColorsGenerated.chat_notice_bg
        val noticeText: Color = SbColorsGenerated.chat_notice_text
    }
    /**
     * Sport colors are also left out of the theme scheme.
     */
    object Sport {
        val running: Color = SbColorsGenerated.sport_running
        val ball: Color = SbColorsGenerated.sport_ball
        val cycling: Color = SbColorsGenerated.sport_cycling
        val outdoor: Color = SbColorsGenerated.sport_outdoor
        val fitness: Color = SbColorsGenerated.sport_fitness
        val mindbody: Color = SbColorsGenerated.sport_mindbody
        val trend: Color = SbColorsGenerated.sport_trend
        val water: Color = SbColorsGenerated.sport_water
        val snow: Color = SbColorsGenerated.sport_snow
    }
    /**
     * skeleton and disabled are likewise not mapped by SbTheme.
     */
    object Functional {
        val skeleton: Color = SbColorsGenerated.functional_skeleton
        val disabled: Color = SbColorsGenerated.functional_disabled
    }
}
