package com.rensavan.feature.activity.race

/**
 * All sizes are plain floats; noBoxHeight() = 158 × 0.78 + 22 + 10 = 155.24.
 */
object BigBibMetrics {
    /** Font size for the "No." glyph. */
    const val NoFont: Float = 158f
    /** Line height of the "No." line, in em of [NoFont]. */
    const val NoLineHeightEm: Float = 0.78f
    /** Box padding around the "No." line. */
    const val NoPadTop: Float = 22f
    const val NoPadBottom: Float = 10f

    /** "No.": box height = line height + padTop + padBottom. */
    fun noBoxHeight(): Float = noLineHeight() + NoPadTop + NoPadBottom

    /** "No.": line box = fontSize × line-height em (123.24 px). */
    fun noLineHeight(): Float = NoFont * NoLineHeightEm
}
