/*
 * Builds the cell lists for the share sheet and the poster panel from availability flags, and maps
 * a WeChat extInfo link to an in-app deep link. Cells whose flag is false are skipped. The sheet
 * always keeps copy link, system share and poster, and the poster panel always ends with MORE.
 */
package com.rensavan.feature.share.social

/**
 * 分享 sheet 的格子：复制链接 · 系统分享 · [微信好友·朋友圈（可用时才有）] · 生成图片。
 */
fun sheetActions(wechat: Boolean): List<SheetAction> = buildList {
    add(SheetAction.COPY_LINK)
    add(SheetAction.SYSTEM_SHARE)
    if (wechat) {
        add(SheetAction.WECHAT_SESSION)
        add(SheetAction.WECHAT_TIMELINE)
    }
    add(SheetAction.POSTER)
}

/** 分享大图面板（生成图片面板）的格子。 */
fun posterActions(
    canSave: Boolean,
    wechat: Boolean,
    douyin: Boolean,
    xhs: Boolean,
): List<PosterAction> = buildList {
    if (canSave) add(PosterAction.SAVE)
    if (wechat) {
        add(PosterAction.WECHAT_SESSION)
        add(PosterAction.WECHAT_TIMELINE)
    }
    if (douyin) add(PosterAction.DOUYIN)
    if (xhs) add(PosterAction.XHS)
    add(PosterAction.MORE)
}

/**
 * 把回传的 extInfo（本域分享落地页链接）映射为 `rensavan://s/{code}`。
 * 码只取自匹配到的链接；为空、过长或格式不对时返回 null。
 */
fun wechatExtInfoToDeepLink(ext: String?): String? {
    val s = ext?.trim() ?: return null
    if (s.isEmpty() || s.length > 512) return null
    // matchEntire must match the whole trimmed string, so a 9-character code or text after the
    // query gives null.
    val code = EXT_LINK.matchEntire(s)?.groupValues?.get(1) ?: return null
    return "rensavan://s/$code"
}

/** 只认本域分享落地页链接，抽 8 位码（大小写不敏感）。 */
private val EXT_LINK = Regex(
    """https://(?:www\.)?share-link\.example/s/([0-9A-Za-z]{8})(?:\?\S*)?""",
    RegexOption.IGNORE_CASE,
)
