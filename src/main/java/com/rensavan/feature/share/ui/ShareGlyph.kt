/*
 * Lists the fixed set of nine share channel and action identifiers.
 */
package com.rensavan.feature.share.ui

enum class ShareGlyph {
    WECHAT, MOMENTS, DOUYIN, XHS, COPY_LINK, SYSTEM_SHARE, POSTER, SAVE, MORE
}
