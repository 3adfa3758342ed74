/*
 * Fixed 3:4 pixel canvas for the poster, with a cover area on top and a body area below.
 */
package com.rensavan.feature.share.poster

/** 海报固定画布布局尺寸（像素，3:4）。 */
internal object PosterLayout {
    const val W = 1080
    const val H = 1440
    const val PAD = 64
    const val COVER_H = 720          // 默认封面区高度
    const val COVER_MIN_H = 450      // 封面最小高度档
    const val COVER_MAX_H = 1080     // 封面最大高度档（与宽度相同）
    /**
     * Derived from the default cover height: 1440 − 720 = 720.
     */
    const val BODY_H = H - COVER_H   // 720：正文区
    const val QR = 240
}
