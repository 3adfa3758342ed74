/*
 * Declared as internal compile-time constants, so they are inlined where used and visible only
 * inside this module.
 */
package com.rensavan.feature.activity.paid

// Caps op de intro-blokken.

internal object IntroLimits {
    const val MAX_BLOCKS = 100
    const val MAX_PARAGRAPH = 1000
    const val MAX_HEADING = 40
    const val MAX_ITEMS = 20
    const val MAX_ITEM = 200
    const val MAX_CAPTION = 60
    const val MAX_TEXT_TOTAL = 5000
    const val MAX_IMAGES = 20
}
