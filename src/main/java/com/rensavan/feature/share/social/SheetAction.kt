/*
 * Share sheet cells, declared in the order that sheetActions adds them.
 */
package com.rensavan.feature.share.social

/** 分享 sheet 的格子动作。 */
enum class SheetAction {
    COPY_LINK,
    SYSTEM_SHARE,
    WECHAT_SESSION,
    WECHAT_TIMELINE,
    POSTER,
}
