/*
 * Poster panel cells, declared in the same order that posterActions adds them.
 */
package com.rensavan.feature.share.social

/** 分享大图面板的格子动作。 */
enum class PosterAction {
    SAVE,
    WECHAT_SESSION,
    WECHAT_TIMELINE,
    DOUYIN,
    XHS,
    MORE,
}
